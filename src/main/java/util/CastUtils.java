package util;

/**
 * Casts that answer null instead of throwing.
 */
public final class CastUtils {
    private CastUtils() {
    }

    /** The object as the type, or null when it is null or of another type. */
    public static <T> T castOrNull(Class<T> type, Object object) {
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
