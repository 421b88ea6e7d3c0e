package model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.mms.MessageSizeException;
import com.android.mms.MmsConfig;
import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.hihonor.cspcommon.CspLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The slides of a multimedia message, made from the parts of a message body and its SMIL
 * presentation, and made back into a body (a SMIL part first, then the media) for sending.
 */
public class Slideshow extends RecipientsTitle implements Iterable<ConversationEntry> {
    private static final String TAG = "Slideshow";
    private static final String SMIL_LOCATION = "smil.xml";

    private final Context context;
    private final ArrayList<ConversationEntry> slides = new ArrayList<>();
    private SlideshowSize slideshowSize;
    private int duration;

    private Slideshow(Context context, SlideshowSize size) {
        this.context = context;
        this.slideshowSize = size;
    }

    /** A new, empty slideshow. */
    public static Slideshow create(Context context) {
        return new Slideshow(context, new SlideshowSize());
    }

    /**
     * The pdu body of the stored message at the uri.
     *
     * @throws MmsException when the message cannot be loaded
     */
    public static PduBody getPduBody(Context context, Uri msg) throws MmsException {
        GenericPdu pdu = PduPersister.getPduPersister(context).load(msg);
        if (pdu instanceof MultimediaMessagePdu) {
            return ((MultimediaMessagePdu) pdu).getBody();
        }
        throw new MmsException("not a multimedia message: " + msg);
    }

    public static PduBody loadPduBody(Context context, Uri msg) throws MmsException {
        return getPduBody(context, msg);
    }

    /** The slideshow of the stored message at the uri. */
    public static Slideshow createFromMessageUri(Context context, Uri msg) throws MmsException {
        return createFromBody(context, getPduBody(context, msg));
    }

    /**
     * The slides that the body's SMIL part lays out; without one, each picture, video or sound
     * opens a slide and a text joins the slide before it.
     */
    public static Slideshow createFromBody(Context context, PduBody body) {
        Slideshow slideshow = create(context);
        if (body == null) {
            return slideshow;
        }
        PduPart smil = null;
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            if (ContentType.APP_SMIL.equalsIgnoreCase(typeOf(part))) {
                smil = part;
                break;
            }
        }
        boolean laidOut = false;
        if (smil != null && smil.getData() != null) {
            laidOut = slideshow.layOut(body, smil.getData());
        }
        if (!laidOut) {
            slideshow.slides.clear();
            slideshow.layOutInOrder(body);
        }
        return slideshow;
    }

    private static String typeOf(PduPart part) {
        byte[] type = part.getContentType();
        return type == null ? "" : new String(type, StandardCharsets.ISO_8859_1);
    }

    private static String nameOf(PduPart part) {
        byte[][] names = {part.getContentLocation(), part.getName(), part.getFilename(), part.getContentId()};
        for (byte[] name : names) {
            if (name != null && name.length > 0) {
                return new String(name, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String strip(String name) {
        if (name == null) {
            return null;
        }
        String stripped = name.startsWith("cid:") ? name.substring(4) : name;
        if (stripped.startsWith("<") && stripped.endsWith(">")) {
            stripped = stripped.substring(1, stripped.length() - 1);
        }
        return stripped;
    }

    private PduPart findPart(PduBody body, String src) {
        String wanted = strip(src);
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            byte[][] names = {part.getContentLocation(), part.getName(), part.getFilename(), part.getContentId()};
            for (byte[] name : names) {
                if (name != null && strip(new String(name, StandardCharsets.UTF_8)).equals(wanted)) {
                    return part;
                }
            }
        }
        return null;
    }

    private boolean layOut(PduBody body, byte[] smil) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(smil));
            Map<String, RcsLog> regions = new HashMap<>();
            NodeList rootLayouts = doc.getElementsByTagName("root-layout");
            if (rootLayouts.getLength() > 0) {
                Element root = (Element) rootLayouts.item(0);
                slideshowSize = new SlideshowSize(toInt(root.getAttribute("width"), slideshowSize.getWidth()),
                        toInt(root.getAttribute("height"), slideshowSize.getHeight()));
            }
            NodeList regionNodes = doc.getElementsByTagName("region");
            for (int i = 0; i < regionNodes.getLength(); i++) {
                Element region = (Element) regionNodes.item(i);
                regions.put(region.getAttribute("id"), new RcsLog(region.getAttribute("id"),
                        region.getAttribute("fit"), toInt(region.getAttribute("left"), 0),
                        toInt(region.getAttribute("top"), 0), toInt(region.getAttribute("width"), 0),
                        toInt(region.getAttribute("height"), 0)));
            }
            NodeList pars = doc.getElementsByTagName("par");
            for (int i = 0; i < pars.getLength(); i++) {
                Element par = (Element) pars.item(i);
                ConversationEntry slide = new ConversationEntry(this);
                slide.setDuration(toDuration(par.getAttribute("dur")));
                NodeList children = par.getChildNodes();
                for (int j = 0; j < children.getLength(); j++) {
                    Node node = children.item(j);
                    if (!(node instanceof Element)) {
                        continue;
                    }
                    Element element = (Element) node;
                    PduPart part = findPart(body, element.getAttribute("src"));
                    if (part != null) {
                        MediaPart media = toMedia(part, element.getTagName(), regions.get(element.getAttribute("region")));
                        if (media != null) {
                            slide.getParts().add(media);
                        }
                    }
                }
                slides.add(slide);
            }
            return !slides.isEmpty();
        } catch (Exception e) {
            CspLog.w(TAG, "layOut: the SMIL part cannot be read, " + e.getMessage());
            return false;
        }
    }

    private void layOutInOrder(PduBody body) {
        ConversationEntry slide = null;
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            String type = typeOf(part);
            if (ContentType.APP_SMIL.equalsIgnoreCase(type)) {
                continue;
            }
            MediaPart media = toMedia(part, null, null);
            if (media == null) {
                continue;
            }
            boolean opens = slide == null || (media.isText() ? slide.hasText() : slide.hasMedia()
                    && !media.isVcard() && !media.isVcalendar());
            if (opens) {
                slide = new ConversationEntry(this);
                slides.add(slide);
            }
            slide.getParts().add(media);
        }
    }

    /**
     * The model of a part; the tag is the SMIL element's, else it follows the content type.
     */
    private MediaPart toMedia(PduPart part, String tag, RcsLog region) {
        String type = typeOf(part);
        String lower = type.toLowerCase(Locale.ROOT);
        String src = nameOf(part);
        Uri uri = part.getDataUri();
        MediaPart media;
        if ("text".equals(tag) || (tag == null && (ContentType.TEXT_PLAIN.equals(lower) || ContentType.TEXT_HTML.equals(lower)))) {
            media = new TextModel(context, type, src, part.getCharset(), dataOf(part),
                    region != null ? region : slideshowSize.getTextRegion());
        } else if (lower.equals("text/x-vcard") || "vcard".equals(tag)) {
            media = new TextSlideModel(context, type, src, uri);
        } else if (lower.equals("text/x-vcalendar") || "vcalendar".equals(tag)) {
            media = new VcardSlideModel(context, type, src, uri);
        } else if (lower.startsWith("image/") || "img".equals(tag)) {
            media = new PictureSlideModel(context, type, src, uri, region != null ? region : slideshowSize.getImageRegion());
        } else if (lower.startsWith("video/") || "video".equals(tag)) {
            media = new VideoSlideModel(context, type, src, uri, region != null ? region : slideshowSize.getImageRegion());
        } else if (lower.startsWith("audio/") || "audio".equals(tag) || lower.equals("application/ogg")) {
            media = new AudioSlideModel(context, type, src, uri);
        } else {
            CspLog.i(TAG, "toMedia: part of an unknown kind " + type);
            return null;
        }
        if (uri == null && !media.isText()) {
            media.data = part.getData();
        }
        return media;
    }

    private byte[] dataOf(PduPart part) {
        if (part.getData() != null) {
            return part.getData();
        }
        if (part.getDataUri() != null) {
            MediaPart reader = new MediaPart(context, MediaPart.TAG_TEXT, null, null, part.getDataUri());
            return reader.getData();
        }
        return new byte[0];
    }

    private static int toInt(String value, int fallback) {
        try {
            return TextUtils.isEmpty(value) ? fallback : Integer.parseInt(value.replace("px", "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A SMIL duration, such as "5000ms" or "5s", in milliseconds. */
    private static int toDuration(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        String trimmed = value.trim();
        if (trimmed.endsWith("ms")) {
            return toInt(trimmed.substring(0, trimmed.length() - 2), 0);
        }
        if (trimmed.endsWith("s")) {
            return toInt(trimmed.substring(0, trimmed.length() - 1), 0) * 1000;
        }
        return toInt(trimmed, 0) * 1000;
    }

    /**
     * The body to send: the SMIL presentation of the slides first, then every part.
     */
    public PduBody getPduBody() {
        PduBody body = new PduBody();
        PduPart smilPart = new PduPart();
        smilPart.setContentId("smil".getBytes(StandardCharsets.US_ASCII));
        smilPart.setContentLocation(SMIL_LOCATION.getBytes(StandardCharsets.US_ASCII));
        smilPart.setContentType(ContentType.APP_SMIL.getBytes(StandardCharsets.US_ASCII));
        smilPart.setData(toSmil().getBytes(StandardCharsets.UTF_8));
        body.addPart(smilPart);
        for (ConversationEntry slide : slides) {
            for (MediaPart media : slide) {
                PduPart part = new PduPart();
                String location = media.getSrc() == null ? media.getTag() : media.getSrc();
                part.setContentLocation(location.getBytes(StandardCharsets.UTF_8));
                part.setContentId(location.getBytes(StandardCharsets.UTF_8));
                if (media.getContentType() != null) {
                    part.setContentType(media.getContentType().getBytes(StandardCharsets.US_ASCII));
                }
                if (media instanceof TextModel) {
                    part.setCharset(((TextModel) media).getCharset());
                    part.setData(media.getData());
                } else if (media.getUri() != null) {
                    part.setDataUri(media.getUri());
                } else {
                    part.setData(media.getData());
                }
                body.addPart(part);
            }
        }
        return body;
    }

    private String toSmil() {
        StringBuilder sb = new StringBuilder("<smil><head><layout>");
        sb.append("<root-layout width=\"").append(slideshowSize.getWidth()).append("\" height=\"")
                .append(slideshowSize.getHeight()).append("\"/>");
        for (RcsLog region : new RcsLog[] {slideshowSize.getImageRegion(), slideshowSize.getTextRegion()}) {
            sb.append("<region id=\"").append(region.getRegionId()).append("\" left=\"").append(region.getLeft())
                    .append("\" top=\"").append(region.getTop()).append("\" width=\"").append(region.getWidth())
                    .append("\" height=\"").append(region.getHeight()).append("\" fit=\"").append(region.getFit())
                    .append("\"/>");
        }
        sb.append("</layout></head><body>");
        for (ConversationEntry slide : slides) {
            sb.append("<par dur=\"").append(slide.getDuration()).append("ms\">");
            for (MediaPart media : slide) {
                String src = media.getSrc() == null ? media.getTag() : media.getSrc();
                sb.append('<').append(media.isVcalendar() ? "ref" : media.isVcard() ? "ref" : media.getTag())
                        .append(" src=\"").append(TextUtils.htmlEncode(src)).append('"');
                if (media instanceof RegionMedia && ((RegionMedia) media).getRegion() != null) {
                    sb.append(" region=\"").append(((RegionMedia) media).getRegion().getRegionId()).append('"');
                }
                sb.append("/>");
            }
            sb.append("</par>");
        }
        return sb.append("</body></smil>").toString();
    }

    /**
     * Adds the slide at the end.
     *
     * @throws MessageSizeException when the message would grow past the largest one
     */
    public boolean add(ConversationEntry slide) {
        return add(slides.size(), slide);
    }

    public boolean add(int index, ConversationEntry slide) {
        if (slide == null) {
            return false;
        }
        if (getCurrentMessageSize() + slide.getSlideSize() > MmsConfig.getMaxMessageSize()) {
            throw new MessageSizeException("the message would exceed " + MmsConfig.getMaxMessageSize());
        }
        if (slide.getDuration() == 0) {
            slide.setDuration(duration);
        }
        slide.setParent(this);
        slides.add(index, slide);
        notifyModelChanged(true);
        return true;
    }

    public ConversationEntry remove(int index) {
        ConversationEntry removed = slides.remove(index);
        notifyModelChanged(true);
        return removed;
    }

    public void clear() {
        slides.clear();
        notifyModelChanged(true);
    }

    public ConversationEntry get(int index) {
        return index >= 0 && index < slides.size() ? slides.get(index) : null;
    }

    public ConversationEntry getFirstSlide() {
        return get(0);
    }

    public int indexOf(ConversationEntry slide) {
        return slides.indexOf(slide);
    }

    public int size() {
        return slides.size();
    }

    public boolean isEmpty() {
        return slides.isEmpty();
    }

    @Override
    public Iterator<ConversationEntry> iterator() {
        return slides.iterator();
    }

    /** The duration given to the slides, those here and those added later without one. */
    public void setDuration(int duration) {
        this.duration = duration;
        for (ConversationEntry slide : slides) {
            slide.setDuration(duration);
        }
    }

    public SlideshowSize getSlideshowSize() {
        return slideshowSize;
    }

    /** The sum of the slides' sizes in bytes. */
    public int getCurrentMessageSize() {
        int size = 0;
        for (ConversationEntry slide : slides) {
            size += slide.getSlideSize();
        }
        return size;
    }
}
