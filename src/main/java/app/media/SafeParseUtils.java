/*
 * Parses int and long strings in two ways: one returns a caller-supplied default and logs a
 * warning on bad input, the other turns the NumberFormatException into an IllegalArgumentException
 * with a fixed message. Null input fails the same way as non-numeric text, since Integer.parseInt
 * and Long.parseLong throw NumberFormatException for null.
 */
package app.media;

public class SafeParseUtils {
    /**
     * tag and logPrefix only shape the warning line. For example, "abc" with default 5 returns 5
     * and logs one warning.
     */
    public static int parseIntOrDefault(String value, int defaultValue, String tag, String logPrefix) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException unused) {
            LogUtils.logWarn(tag, logPrefix + "safeParseInt has an exception.");
            return defaultValue;
        }
    }

    /**
     * The thrown message does not include the bad input. NumberFormatException is itself an
     * IllegalArgumentException, so callers catching that type see the same kind of failure either
     * way.
     */
    public static int parseIntOrThrow(String value) throws IllegalArgumentException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException unused) {
            throw new IllegalArgumentException("safeParseIntThrowException number format error");
        }
    }

    public static long parseLongOrDefault(String value, long defaultValue, String tag, String logPrefix) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException unused) {
            LogUtils.logWarn(tag, logPrefix + " safeParseLong has an exception.");
            return defaultValue;
        }
    }

    public static long parseLongOrThrow(String value) throws IllegalArgumentException {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException unused) {
            throw new IllegalArgumentException("safeParseLongThrowException number format error");
        }
    }
}
