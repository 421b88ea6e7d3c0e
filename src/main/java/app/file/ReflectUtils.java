package app.file;

/**
 * Casts that give null instead of throwing when the object is not of the type.
 */
public class ReflectUtils {
    public static <T> T safeCast(Class<T> type, Object obj) {
        return type.isInstance(obj) ? type.cast(obj) : null;
    }

    public static <T> T castOrNull(Class<T> type, Object obj) {
        return safeCast(type, obj);
    }

    public static <T> T cast(Class<T> type, Object obj) {
        return safeCast(type, obj);
    }
}
