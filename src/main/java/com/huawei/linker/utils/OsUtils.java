/*
 * Decides once, during class initialization, whether the device manufacturer equals a fixed name
 * ignoring case and the vendor MAGIC_SDK_INT is at least 33; isOsMagicSixMore only returns that
 * stored flag.
 */
package com.huawei.linker.utils;

import android.os.Build;

/**
 * OS version and function utils
 */
public class OsUtils {
    private static final String HONOR_MANUFACTURER = "HONOR";

    private static final int SDK_INT_31 = 31;

    private static final boolean OS_MAGIC_SIX_MORE = isMagicSixMore();

    private static boolean isMagicSixMore() {
        if (!HONOR_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }

        return com.hihonor.android.os.Build.VERSION.MAGIC_SDK_INT >= 33;
    }

    public static boolean isOsMagicSixMore() {
        return OS_MAGIC_SIX_MORE;
    }
}
