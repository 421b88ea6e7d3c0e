package brarovio;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns a scene XML resource into a flat map from the full five-part key to the raw "val" string.
 */
public class SceneXmlParser {

    /**
     * get the xml file from the context, then make the info which is parsed and put into a Map
     *
     * @param contextParam is the context.
     * @param scene the scene be parsed.
     * @return Map, the data which has been parsed.
     * @throws SceneException the exceptions which may be thrown when the xml structure is invalid.
     * @throws Resources.NotFoundException the exception when the xml file can't be loaded.
     */
    public static Map<SceneParamKey, String> parseScene(Context contextParam, String scene)
            throws SceneException, Resources.NotFoundException {
        try {
            // For a missing resource getIdentifier returns 0, and getXml then throws
            // Resources.NotFoundException, which passes through unwrapped. Parse and IO errors are
            // converted to that same exception type.
            int resourceId = contextParam.getResources().getIdentifier(scene, "xml", contextParam.getPackageName());
            return parseSceneResource(contextParam, scene, resourceId);
        } catch (XmlPullParserException | IOException excpetion) {
            throw new Resources.NotFoundException("Can't load animation scene " + scene);
        }
    }

    /**
     * parse the xml file
     *
     * @param contextParam is the context.
     * @param scene the scene be parsed
     * @param resourceId the id of the resource.
     * @return Map, the data which has been parsed.
     * @throws SceneException the exceptions which may be thrown when the xml structure is invalid.
     */
    private static Map<SceneParamKey, String> parseSceneResource(Context contextParam, String scene,
            int resourceId) throws SceneException, XmlPullParserException, IOException  {
        XmlResourceParser parser = contextParam.getResources().getXml(resourceId);
        try {
            return parseSceneXml(parser, scene);
        } finally {
            parser.close();
        }
    }

    /**
     * begins to parse the xml file
     *
     * @param parser read the xml which has been read from the resourceId.
     * @param scene the scene be parsed.
     * @return Map, the data which has been parsed.
     * @throws SceneException the exceptions which may be thrown when the xml structure is invalid.
     * @throws XmlPullParserException the xml parser exception.
     * @throws IOException the exception of IO.
     */
    private static Map<SceneParamKey, String> parseSceneXml(XmlPullParser parser, String scene)
            throws IOException, XmlPullParserException, SceneException {
        // End tags nested deeper than this starting depth are skipped. Closing tags never reset
        // parts of the current key, and only the order of start tags is validated, not their
        // nesting.
        int depth = parser.getDepth();
        Map<SceneParamKey, String> result = new HashMap();
        // One mutable key carries the current scene, level, target and animator across tags.
        SceneParamKey parserKey = new SceneParamKey();
        // Start tags must follow the order scene, level, target, animator, parameter. After a
        // parameter, any of level, target, animator or parameter may follow; it replaces only that
        // part and keeps the outer ones.
        String lastLabel = "scene";
        while (true) {
            // 1, 2 and 3 are the XmlPullParser constants END_DOCUMENT, START_TAG and END_TAG.
            int type = parser.next();
            // end tag at the starting depth or end of document
            if ((type == 3 && parser.getDepth() <= depth) || type == 1) {
                // The document must end right after a parameter tag. A file whose last start tag
                // is anything else is rejected, including a scene with no parameters.
                if (lastLabel.equals("parameter")) {
                    return result.isEmpty() ? null : result;
                } else {
                    throw new SceneException("parser error, invalid structure");
                }
            }

            if (type == 2) {
                String label = parser.getName();
                switch (label) {
                    // A scene tag is accepted at any position. It takes the scene part from the
                    // method argument, not from an attribute.
                    case "scene": {
                        parserKey.setScene(scene);
                        break;
                    }

                    case "level": {
                        if (!lastLabel.equals("scene") && !lastLabel.equals("parameter")) {
                            throw new SceneException("parser error, invalid structure");
                        } else {
                            String levelName = readNameAttr(parser);
                            if (levelName != null) {
                                parserKey.setLevel(levelName);
                            } else {
                                throw new SceneException("parser error, lack of level name attr");
                            }
                            break;
                        }
                    }

                    case "target": {
                        if (lastLabel.equals("level") || lastLabel.equals("parameter")) {
                            String targetName = readNameAttr(parser);
                            if (targetName != null) {
                                parserKey.setTarget(targetName);
                            } else {
                                throw new SceneException("parser error, lack of target name attr");
                            }
                        } else {
                            throw new SceneException("parser error, invalid structure");
                        }
                        break;
                    }

                    case "animator": {
                        if (lastLabel.equals("target") || lastLabel.equals("parameter")) {
                            String animatorName = readNameAttr(parser);
                            if (animatorName != null) {
                                parserKey.setAnimator(animatorName);
                            } else {
                                throw new SceneException("parser error, lack of animator name attr");
                            }
                        } else {
                            throw new SceneException("parser error, invalid structure");
                        }
                        break;
                    }

                    case "parameter": {
                        if (lastLabel.equals("animator") || lastLabel.equals("parameter")) {
                            String parameterName = readNameAttr(parser);
                            String parameterValue = readValueAttr(parser);
                            if (parameterName != null && parameterValue != null) {
                                parserKey.setParameter(parameterName);
                                // A fresh key is stored because parserKey keeps changing; storing
                                // parserKey itself would alter keys already in the map. If the
                                // same full key appears twice, the last value wins.
                                result.put(new SceneParamKey(parserKey.getScene(),
                                        parserKey.getLevel(), parserKey.getTarget(),
                                        parserKey.getAnimator(), parserKey.getParameter()), parameterValue);
                            } else {
                                throw new SceneException(
                                        "parser error, lack of parameter name or value attr");
                            }
                        } else {
                            throw new SceneException("parser error, invalid structure");
                        }
                        break;
                    }

                    default: {
                        // Any unknown tag name aborts the whole parse.
                        throw new SceneException("parser error, invalid tag");
                    }
                }
                lastLabel = label;
            }
        }
    }

    /**
     * Logs and returns null when the "name" attribute is absent; callers turn null into a
     * SceneException.
     */
    private static String readNameAttr(XmlPullParser parser) {
        String name = parser.getAttributeValue(null, "name");
        if (name == null) {
            Log.e("BraroVioUtil", "parser incorrectly, the name attr doesn't exist in this tag "
                    + parser.getName());
        }
        return name;
    }

    /**
     * The value attribute is spelled "val".
     */
    private static String readValueAttr(XmlPullParser parser) {
        String value = parser.getAttributeValue(null, "val");
        if (value == null) {
            Log.e("BraroVioUtil", "parser incorrectly, the val attr doesn't exist in this tag "
                    + parser.getName());
        }
        return value;
    }
}
