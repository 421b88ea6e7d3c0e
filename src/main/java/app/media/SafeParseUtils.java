package app.media;

public class SafeParseUtils {
    /**
     * A null or malformed string logs a warning under the given tag and returns the default.
     */
    public static int parseIntOrDefault(String str, int i6, String str2, String str3) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException unused) {
            LogUtils2.logWarn(str2, str3 + "safeParseInt has an exception.");
            return i6;
        }
    }

    /**
     * Turns NumberFormatException, including one for null input, into IllegalArgumentException.
     * The original cause is not attached.
     */
    public static int parseIntOrThrow(String str) throws IllegalArgumentException {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException unused) {
            throw new IllegalArgumentException("safeParseIntThrowException number format error");
        }
    }

    /**
     * A null or malformed string returns the default after logging.
     */
    public static long parseLongOrDefault(String str, long j6, String str2, String str3) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException unused) {
            LogUtils2.logWarn(str2, str3 + " safeParseLong has an exception.");
            return j6;
        }
    }

    public static long parseLongOrThrow(String str) throws IllegalArgumentException {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException unused) {
            throw new IllegalArgumentException("safeParseLongThrowException number format error");
        }
    }
}
