package com.hihonor.mms.util;

import android.text.TextUtils;

import java.util.Locale;

public class TextSearchUtils {
    /**
     * Get char array after string to lower case.
     * @return char array
     */
    public static char[] toLowerCharArray(String str) {
        if (TextUtils.isEmpty(str)) {
            return new char[0];
        }

        // Lowercases with the default locale. indexOfNormalized compares this array against
        // Character.toLowerCase of each char.
        String lowerStr = str.toLowerCase(Locale.getDefault());
        char[] srcChars = lowerStr.toCharArray();
        int length = srcChars.length;
        char[] returnChars = new char[length];
        System.arraycopy(srcChars, 0, returnChars, 0, length);
        return returnChars;
    }

    /**
     * Get the index of srcChars array in str. (Ignore the non-alphanumeric of str)
     * @param str instance
     * @param srcChars array
     * @return the index of char[] in str. (Ignore the non-alphanumeric of str)
     */
    public static int indexOfNormalized(CharSequence str, char[] srcChars) {
        if (srcChars == null || str == null) {
            return -1;
        }

        int strLen = str.length();
        int srcLen = srcChars.length;

        // An empty pattern returns -1, not 0.
        if (srcLen == 0 || strLen < srcLen) {
            return -1;
        }

        char compChar;
        // A match may start only at a letter or digit. Inside the match, chars are compared one
        // after another without skipping. For example "bc" is found at 2 in "a-bc", but "abc" is
        // not found there.
        for (int strIndex = 0; strIndex < strLen; strIndex++) {
            // Skip the non-alphanumeric char.
            while (strIndex < strLen && !Character.isLetterOrDigit(str.charAt(strIndex))) {
                strIndex++;
            }

            // Stops once the remaining chars are fewer than the pattern length.
            if (strIndex + srcLen > strLen) {
                return -1;
            }

            int i;
            for (i = 0; i < srcLen; i++) {
                compChar = str.charAt(strIndex + i);
                if (Character.toLowerCase(compChar) != srcChars[i]) {
                    break;
                }
            }

            if (i == srcLen) {
                return strIndex;
            }
        }
        return -1;
    }
}
