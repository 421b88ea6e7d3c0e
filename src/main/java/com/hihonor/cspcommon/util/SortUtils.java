package com.hihonor.cspcommon.util;

import java.util.Arrays;

/**
 * Character classes for sorting and matching names, and the growing string arrays the readings of a
 * name are collected in.
 */
public final class SortUtils {
    private SortUtils() {
    }

    /** A Chinese (CJK unified) character. */
    public static boolean isChinese(char ch) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    public static boolean isChinese(Character ch) {
        return ch != null && isChinese(ch.charValue());
    }

    /** A Latin letter, A to Z in either case. */
    public static boolean isEnglish(Character ch) {
        return ch != null && ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'));
    }

    public static boolean isContainChineseLetter(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isChinese(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The array with the value added at its end; a null array starts a new one. */
    public static String[] addNewData(String[] array, String value) {
        if (array == null) {
            return new String[] {value};
        }
        String[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    /**
     * Puts the item at index count of the table, growing the table when it is full (capacity is its
     * current length).
     */
    public static String[][] addToStringArray(String[][] table, String[] item, int capacity, int count) {
        String[][] result = table;
        if (count >= capacity) {
            result = Arrays.copyOf(table, Math.max(capacity * 2, count + 1));
        }
        result[count] = item;
        return result;
    }

    /** The first count entries of the table, in a table of that length. */
    public static String[][] expandStringArrayCapacity(String[][] table, int count) {
        return Arrays.copyOf(table, count);
    }
}
