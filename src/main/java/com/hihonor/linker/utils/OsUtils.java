/*
 * Decides once, at class load, whether the device is a HONOR build with a Magic SDK level of at
 * least 33, and serves that cached flag.
 */
package com.hihonor.linker.utils;

import android.os.Build;

/**
 * 判断操作系统版本的工具类
 *
 */
public class OsUtils {
    private static final String HONOR_MANUFACTURER = "HONOR";
    private static final int SDK_INT_31 = 31;
    /**
     * Computed during static initialization, so later calls only read the field.
     */
    private static final boolean OS_MAGIC_SIX_MORE = isMagicSixMore();

    private static boolean isMagicSixMore() {
        // Compared case-insensitively; any other manufacturer returns false without touching the
        // vendor Build class.
        if (!HONOR_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        return com.hihonor.android.os.Build.VERSION.MAGIC_SDK_INT >= 33;
    }

    public static boolean isOsMagicSixMore() {
        return OS_MAGIC_SIX_MORE;
    }
}
