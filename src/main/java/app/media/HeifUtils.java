/*
 * Converts a HEIF file to JPEG through the platform class android.media.HeifUtilsEx, looked up by
 * reflection once when the class loads. If the class or its two-String method is missing, the
 * warning is logged, convertMethod stays null, and every conversion returns -1.
 */
package app.media;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HeifUtils {
    private static Method convertMethod;
    private static Class<?> heifUtilsClass;

    static {
        try {
            Class<?> cls = Class.forName("android.media.HeifUtilsEx");
            heifUtilsClass = cls;
            convertMethod = cls.getMethod("convertHeifToJpg", String.class, String.class);
        } catch (ClassNotFoundException unused) {
            LogUtils.logWarn("HeifUtils", "convertHeifToJgp ClassNotFoundException");
        } catch (NoSuchMethodException unused2) {
            LogUtils.logWarn("HeifUtils", "convertHeifToJgp NoSuchMethodException");
        }
    }

    /**
     * Invokes the static method with a null receiver, passing both strings in order. An Integer
     * result is returned as is; a non-Integer result, a missing method or any of the caught
     * reflection errors gives -1.
     */
    public static int convertHeifToJpg(String str, String str2) {
        Method method = convertMethod;
        if (method != null) {
            try {
                Object result = method.invoke(null, str, str2);
                if (result instanceof Integer) {
                    return ((Integer) result).intValue();
                }
            } catch (InvocationTargetException unused) {
                LogUtils.logWarn("HeifUtils", "convertHeifToJgp InvocationTargetException");
            } catch (IllegalAccessException unused2) {
                LogUtils.logWarn("HeifUtils", "convertHeifToJgp IllegalAccessException");
            } catch (IllegalArgumentException unused3) {
                LogUtils.logWarn("HeifUtils", "convertHeifToJgp IllegalArgumentException");
            }
        }
        return -1;
    }
}
