/*
 * Extends number matching so that '#' and '*' act as keys. Each one shifts the running key left by
 * four bits, adds its own code, and adds one to the result count. checkCharCount is true only for
 * these two characters, and only when the two counts are equal.
 */
package com.hihonor.mms.util;

import com.hihonor.android.os.SystemPropertiesEx;

public class HwCustNumberUtilsImpl extends HwCustNumberUtils {
    /**
     * Read once when the class loads, and false when the property is unset.
     */
    private static final boolean IS_SUPPORT_DUAL_NUMBER = SystemPropertiesEx.getBoolean("ro.config.hn_dual_number", false);
    private static final int POUND_VAL = 13;
    private static final int ASTERISK_VAL = 14;
    private static final int EXPAND_NUMBER = 4;

    @Override
    public boolean isSupportDualNumber() {
        return IS_SUPPORT_DUAL_NUMBER;
    }

    @Override
    public int getKey(char c, int key) {
        if (c == '#') {
            // Example: a key of 5 followed by '#' gives (5 << 4) + 13 = 93. Any other character
            // leaves the key unchanged.
            key = (key << 4) + POUND_VAL;
        } else if (c == '*') {
            key = (key << 4) + ASTERISK_VAL;
        }
        return key;
    }

    @Override
    public int getResultCount(char c, int resultCount) {
        if (c == '#') {
            return resultCount + 1;
        }
        if (c == '*') {
            return resultCount + 1;
        }
        return resultCount;
    }

    @Override
    public boolean checkCharCount(char c, int resultCount, int count) {
        if (c != '#' && c != '*') {
            return false;
        }
        if (resultCount == count) {
            return true;
        }
        return false;
    }
}
