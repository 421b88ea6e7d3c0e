package com.hihonor.cspcommon.util;

import android.content.Context;

/**
 * The keys of the dial pad that spell a text, for searching names by digits: latin letters by the
 * letters printed on the keys, zhuyin symbols by the zhuyin keypad; tone marks have no key.
 */
public final class DialerHighlighter {
    private static final String[] LATIN_KEYS = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
    private static final String[] ZHUYIN_KEYS = {"\u3127\u3128\u3129", "\u3105\u3106\u3107\u3108",
        "\u3109\u310a\u310b\u310c", "\u310d\u310e\u310f", "\u3110\u3111\u3112", "\u3113\u3114\u3115\u3116",
        "\u3117\u3118\u3119", "\u311a\u311b\u311c\u311d", "\u311e\u311f\u3120\u3121", "\u3122\u3123\u3124\u3125\u3126"};

    private DialerHighlighter() {
    }

    /** "ㄊㄞˋ" gives "28", "Li" gives "54"; digits stay, other characters are dropped. */
    public static String convertToDialMapEX(String text, Context context) {
        if (text == null) {
            return "";
        }
        StringBuilder digits = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            if (ch >= '0' && ch <= '9') {
                digits.append(ch);
                continue;
            }
            int key = keyOf(Character.toLowerCase(ch), LATIN_KEYS);
            if (key < 0) {
                key = keyOf(ch, ZHUYIN_KEYS);
            }
            if (key >= 0) {
                digits.append(key);
            }
        }
        return digits.toString();
    }

    private static int keyOf(char ch, String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].indexOf(ch) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
