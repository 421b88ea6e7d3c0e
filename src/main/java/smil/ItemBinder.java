package smil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the parts of a SMIL presentation: finds its body and makes the elements of its media.
 */
public class ItemBinder {
    /** The presentation's body element, made when it has none. */
    public static Node getBody(Document doc) {
        NodeList bodies = doc.getElementsByTagName("body");
        if (bodies.getLength() > 0) {
            return bodies.item(0);
        }
        Element body = doc.createElement("body");
        doc.getDocumentElement().appendChild(body);
        return body;
    }

    /** A media element of the tag, for the part at the location. */
    public static Element createElement(String tag, Document doc, String src) {
        Element element = doc.createElement(tag);
        element.setAttribute("src", src);
        return element;
    }
}
