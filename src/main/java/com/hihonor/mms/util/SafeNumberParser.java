package com.hihonor.mms.util;

import com.hihonor.cspcommon.CspLog;

/**
 * Two groups of parsers. The safeParse methods log the failure and return the caller's default.
 * The OrThrow methods turn NumberFormatException into IllegalArgumentException, which is its
 * superclass, so existing catch blocks still match.
 */
public class SafeNumberParser {
    /**
     * safeParseDouble
     *
     * @param value string value to be safeParseDouble
     * @param defaultValue double defaultValue
     * @param className string className
     * @param methodName string methodName
     * @return double
     */
    public static double safeParseDouble(
            String value, double defaultValue, String className, String methodName) {
        // Only NumberFormatException is caught. A null value makes Double.parseDouble throw
        // NullPointerException, which passes through unchanged.
        double result = defaultValue;
        try {
            // Leading and trailing whitespace is accepted, and so are "NaN" and "Infinity". For
            // example, " 1.5 " gives 1.5 and "NaN" gives NaN, not the default.
            result = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            CspLog.error(className, methodName + " safeParseDouble has an exception.");
        }
        return result;
    }

    /**
     * safeParseFloat
     *
     * @param value string value to be safeParseFloat
     * @param defaultValue float defaultValue
     * @param className string className
     * @param methodName string methodName
     * @return float
     */
    public static float safeParseFloat(
            String value, float defaultValue, String className, String methodName) {
        float result = defaultValue;
        try {
            // Values outside the float range do not fail. "1e39" gives Infinity, not the default.
            result = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            CspLog.error(className, methodName + " safeParseFloat has an exception.");
        }
        return result;
    }

    /**
     * safeParseInt
     *
     * @param value string value to be safeParseInt
     * @param defaultValue int defaultValue
     * @param className string className
     * @param methodName string methodName
     * @return int
     */
    public static int safeParseInt(
            String value, int defaultValue, String className, String methodName) {
        int result = defaultValue;
        try {
            // No trimming, and overflow counts as a format error. " 5" and "2147483648" both
            // return the default, while "+5" gives 5.
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            CspLog.error(className, methodName + "safeParseInt has an exception.");
        }
        return result;
    }

    /**
     * safeParseLong
     *
     * @param value string value to be safeParseLong
     * @param defaultValue long defaultValue
     * @param className string className
     * @param methodName string methodName
     * @return long
     */
    public static long safeParseLong(
            String value, long defaultValue, String className, String methodName) {
        long result = defaultValue;
        try {
            // Overflow returns the default. For example, "9223372036854775808" returns
            // defaultValue.
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
            CspLog.error(className, methodName + " safeParseLong has an exception.");
        }
        return result;
    }

    /**
     * safeParseDouble
     *
     * @param value string value to be safeParseDouble
     * @return double
     */
    public static double parseDoubleOrThrow(String value) throws IllegalArgumentException {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // The original exception is not attached, so callers get only this message.
            throw new IllegalArgumentException("safeParseDoubleThrowException number format error");
        }
    }

    /**
     * safeParseFloat
     *
     * @param value string value to be safeParseFloat
     * @return float
     */
    public static float parseFloatOrThrow(String value) throws IllegalArgumentException {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("safeParseFloatThrowException number format error");
        }
    }

    /**
     * safeParseInt
     *
     * @param value string value to be safeParseInt
     * @return int
     */
    public static int parseIntOrThrow(String value) throws IllegalArgumentException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("safeParseIntThrowException number format error");
        }
    }

    /**
     * safeParseInt with radix
     *
     * @param value string value to be safeParseInt
     * @param radix radix used for parsing
     * @return int
     */
    public static int parseIntWithRadixOrThrow(String value, int radix)
            throws IllegalArgumentException {
        try {
            // A radix outside 2..36 also throws NumberFormatException and ends up here. "ff" with
            // radix 16 gives 255, "-80000000" with radix 16 gives Integer.MIN_VALUE, and
            // "80000000" with radix 16 overflows and throws.
            return Integer.parseInt(value, radix);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    "safeParseIntThrowException with radix number format error");
        }
    }

    /**
     * safeParseLong
     *
     * @param value string value to be safeParseLong
     * @return long
     */
    public static long parseLongOrThrow(String value) throws IllegalArgumentException {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("safeParseLongThrowException number format error");
        }
    }

    public static int parseInt(String value, int defaultValue, String className, String methodName) {
        return safeParseInt(value, defaultValue, className, methodName);
    }

    /**
     * A row id in text, such as the one an insert hands back.
     */
    public static long parseNumber(String value) throws IllegalArgumentException {
        return parseLongOrThrow(value);
    }
}
