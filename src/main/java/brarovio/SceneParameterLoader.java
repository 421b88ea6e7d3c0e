/*
 * Reads typed animation-scene parameters from one of two sources, chosen once at construction.
 * loadScene checks whether an xml resource named after the scene exists in a fixed system package.
 * If it does, the scene is native and every getValue call goes to AnimSceneEx.getParameter with a
 * type code; otherwise SceneXmlParser parses the app's own scene xml into a map. Map lookups fill
 * the shared key, then either convert the stored string directly or, when it contains ':' or an
 * interpolator is wanted, resolve it as a resource reference and load it through Resources or
 * AnimationUtils.
 */
package brarovio;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.hihonor.android.content.res.AnimSceneEx;

import java.security.InvalidParameterException;
import java.util.Map;

public class SceneParameterLoader {
    /**
     * Parsed scene entries. Filled only for non-native scenes, so it stays null when isNativeScene
     * is true.
     */
    private Map<SceneParamKey, String> sceneParam;

    /**
     * One key reused by every map lookup: scene and level are fixed in loadScene, and setKeyParts
     * overwrites the other three parts before each read.
     */
    private SceneParamKey key;

    private String sceneName;

    private Context context;

    /**
     * Set once by checkNativeScene during construction; it decides the source for every later
     * getValue call.
     */
    private boolean isNativeScene;

    /**
     * The type a caller asks for, which picks both the conversion and the boxed result class. The
     * codes 0 to 4 match the integers that readNativeValue hands to AnimSceneEx.
     */
    public enum ValueType {
        /**
         * value is string type
         */
        TYPE_STRING(0),

        /**
         * value is int type
         */
        TYPE_INT(1),

        /**
         * value is float type
         */
        TYPE_FLOAT(2),

        /**
         * value is boolean type
         */
        TYPE_BOOLEAN(3),

        /**
         * value is android interpolator type
         */
        TYPE_INTERPOLATOR(4);

        private int value;

        ValueType(int value) {
            this.value = value;
        }
    }

    /**
     * Fails with SceneException when the scene is not native and its xml is missing, malformed or
     * has no parameter entries.
     */
    public SceneParameterLoader(Context context, String sceneName) throws SceneException {
        this.context = context;
        this.sceneName = sceneName;
        loadScene();
    }

    /**
     * T is an unchecked cast, so the caller's target type must match the requested ValueType
     * (String, Integer, Float, Boolean or Interpolator); a mismatch surfaces as a
     * ClassCastException where the result is assigned.
     */
    public <T> T getValue(String target, String animator, String param, ValueType valueType)
            throws SceneException {
        if (isNativeScene) {
            return readNativeValue(target, animator, param, valueType);
        } else {
            return readMapValue(target, animator, param, valueType);
        }
    }

    private <T> T readMapValue(String target, String animator, String param,
        ValueType valueType) throws SceneException {
        setKeyParts(target, animator, param);
        // A miss on any of the five key parts reports the same error, whichever part differed.
        if (!sceneParam.containsKey(key)) {
            throw new SceneException("No such parameters.");
        }

        // A value without ':' is taken literally, for example "250"; a value such as
        // "pkg:integer/duration" is a resource reference.
        boolean isDirectValue = !(sceneParam.get(key).contains(":"));
        // Interpolators can only come from resources, so their value must be a three-part
        // reference even without ':'. For example, "anim/linear" splits into two parts and fails
        // in resolveResourceId.
        if (valueType == ValueType.TYPE_INTERPOLATOR) {
            isDirectValue = false;
        }

        if (isDirectValue) {
            return parseMapValue(valueType);
        } else {
            return readResourceValue(valueType);
        }
    }

    private <T> T readNativeValue(String target, String animator, String param,
        ValueType valueType) throws SceneException {
        // Passes the ValueType code (0 to 4) unchanged and casts whatever comes back to T without
        // checking it.
        switch (valueType) {
            case TYPE_STRING:
                return (T) AnimSceneEx.getParameter(context, sceneName, target, animator, param, 0);
            case TYPE_INT:
                return (T) AnimSceneEx.getParameter(context, sceneName, target, animator, param, 1);
            case TYPE_FLOAT:
                return (T) AnimSceneEx.getParameter(context, sceneName, target, animator, param, 2);
            case TYPE_BOOLEAN:
                return (T) AnimSceneEx.getParameter(context, sceneName, target, animator, param, 3);
            case TYPE_INTERPOLATOR:
                return (T) AnimSceneEx.getParameter(context, sceneName, target, animator, param, 4);
            default:
                throw new SceneException("Invalid type value");
        }
    }

    private <T> T readResourceValue(ValueType valueType) throws SceneException {
        // getIdentifier yields 0 when no resource matches the name, type and package, so 0 is
        // treated as a lookup failure before any typed read.
        int resId = resolveResourceId();
        if (resId == 0) {
            throw new SceneException("get error resId = 0, please check parameter format");
        }
        // Each Resources.NotFoundException below is rewrapped, so callers only have to handle
        // SceneException.
        switch (valueType) {
            case TYPE_STRING:
                try {
                    return (T) context.getResources().getString(resId);
                } catch (Resources.NotFoundException e) {
                    throw new SceneException(e.getMessage());
                }

            case TYPE_INT:
                try {
                    int intType = context.getResources().getInteger(resId);
                    return (T) new Integer(intType);
                } catch (Resources.NotFoundException e) {
                    throw new SceneException(e.getMessage());
                }

            case TYPE_FLOAT:
                try {
                   float floatType = context.getResources().getFloat(resId);
                   return (T) new Float(floatType);
                } catch (Resources.NotFoundException | NumberFormatException e) {
                    throw new SceneException(e.getMessage());
                }

            case TYPE_BOOLEAN:
                try {
                    boolean booleanType = context.getResources().getBoolean(resId);
                    return (T) new Boolean(booleanType);
                } catch (Resources.NotFoundException e) {
                    throw new SceneException(e.getMessage());
                }

            case TYPE_INTERPOLATOR:      // is android interpolator
                try {
                    Interpolator inter = AnimationUtils.loadInterpolator(context, resId);
                    return (T) inter;
                } catch (Resources.NotFoundException e) {
                    throw new SceneException(e.getMessage());
                }

            default:
                throw new SceneException("Invalid type value");
        }
    }

    private <T> T parseMapValue(ValueType valueType) throws SceneException {
        String value = sceneParam.get(key);
        int intType;
        float floatType;
        boolean booleanType;

        switch (valueType) {
            case TYPE_STRING:
                return (T) sceneParam.get(key);
            case TYPE_INT:
                try {
                    // Only a lowercase "0x" prefix means hex. "0x1F" gives 31 and "250" gives 250,
                    // while "0X1F" and "-0x1F" reach the decimal parse and fail. A value past
                    // 0x7FFFFFFF, such as "0xFFFFFFFF", overflows parseInt; both failures surface
                    // as SceneException.
                    if (value.startsWith("0x")) {
                        intType = Integer.parseInt(sceneParam.get(key).substring(2), 16);
                        return (T) new Integer(intType);
                    } else {
                        return (T) new Integer(sceneParam.get(key));
                    }
                } catch (Resources.NotFoundException e) {
                    throw new SceneException(e.getMessage());
                } catch (NumberFormatException e) {
                    throw new SceneException("NumberFormatException: " + e.getMessage());
                } catch (ClassCastException e) {
                    throw new SceneException("ClassCastException: " + e.getMessage());
                }
            case TYPE_FLOAT:
                try {
                    // Accepts anything the Float constructor parses, such as "0.5" or "1e-3"; any
                    // other text becomes a SceneException.
                    floatType = new Float(sceneParam.get(key));
                    return (T) new Float(floatType);
                } catch (NumberFormatException e) {
                    throw new SceneException("NumberFormatException: " + e.getMessage());
                } catch (ClassCastException e) {
                    throw new SceneException("ClassCastException: " + e.getMessage());
                } catch (Resources.NotFoundException e) {
                    throw new SceneException(e.getMessage());
                }
            case TYPE_BOOLEAN:
                try {
                    // Only an exact lowercase "true" or "false" passes, so "TRUE" is rejected here
                    // even though Boolean would accept it.
                    if (!sceneParam.get(key).equals("true")
                            && !sceneParam.get(key).equals("false")) {
                        throw new SceneException("parameter is not a boolean value, please check.");
                    }
                    booleanType = new Boolean(sceneParam.get(key));
                    return (T) new Boolean(booleanType);
                } catch (Resources.NotFoundException e) {
                    throw new SceneException(e.getMessage());
                }
            default:
                throw new SceneException("Invalid type value");
        }
    }

    private int resolveResourceId() throws SceneException {
        // Splits on both ':' and '/', so "pkg:integer/duration" yields pkg, integer and duration.
        // Any other part count is rejected, such as the two parts from "integer/duration" or the
        // four from "a:b:c/d".
        String[] ids = sceneParam.get(key).split("[:/]");
        int resId;
        if (ids == null || ids.length != 3) {
            throw new SceneException("Incorrect parameter name.");
        }

        // Native scenes take the package from the value; otherwise the first part is ignored and
        // the app's own package is searched.
        if (isNativeScene) {
            resId = context.getResources().getIdentifier(ids[2], ids[1], ids[0]);
        } else {
            resId = context.getResources().getIdentifier(ids[2], ids[1], context.getPackageName());
        }

        return resId;
    }

    private void checkNativeScene() {
        try {
            // The scene counts as native when an xml resource named after it exists in that fixed
            // package; getIdentifier returns 0 when it does not.
            int resId = context.getResources().getIdentifier(sceneName, "xml", "androidhnext");
            isNativeScene = (resId != 0);
        } catch (InvalidParameterException exception) {
            Log.d("BraroVio", "invalid parameters: " + exception.getMessage());
            isNativeScene = false;
        }
    }

    private void loadScene() throws SceneException {
        key = new SceneParamKey();
        key.setLevel("0"); // lookups always use level "0"
        key.setScene(sceneName);

        try {
            checkNativeScene();
            if (!isNativeScene) {
                // SceneXmlParser returns null when the xml has no parameter entries. That is
                // turned into an error here, so sceneParam is never null for a non-native scene
                // once construction succeeds.
                sceneParam = SceneXmlParser.parseScene(context, sceneName);
                if (sceneParam == null) {
                    throw new SceneException("The parsed xml content is empty!");
                }
            }
        } catch (SceneException | Resources.NotFoundException excpetion) {
            // Rewraps Resources.NotFoundException, which the parser throws when the xml cannot be
            // read, so the constructor only ever throws SceneException.
            throw new SceneException(excpetion.getMessage());
        }
    }

    /**
     * Must run before any sceneParam read in a lookup, because parseMapValue and resolveResourceId
     * read the map through the shared key.
     */
    private void setKeyParts(String target, String animator, String param) {
        key.setTarget(target);
        key.setAnimator(animator);
        key.setParameter(param);
    }
}
