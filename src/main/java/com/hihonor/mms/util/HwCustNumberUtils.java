/*
 * Default number-matching hooks that leave input alone: getKey and getResultCount return their int
 * argument unchanged, checkCharCount returns false, and dual numbers are unsupported.
 */
package com.hihonor.mms.util;

public class HwCustNumberUtils {
    public int getKey(char ch, int key) {
        return key;
    }

    public int getResultCount(char ch, int runningCount) {
        return runningCount;
    }

    public boolean checkCharCount(char ch, int runningCount, int consumedCount) {
        return false;
    }

    public boolean isSupportDualNumber() {
        return false;
    }
}
