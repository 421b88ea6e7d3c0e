// Stand-in for the vendor platform SDK's com.hihonor.android.fsm.HwFoldScreenManagerEx: the display
// mode of a foldable device, taken from the screen's smallest width (an unfolded screen is a tablet-
// sized one).
package com.hihonor.android.fsm;

import android.content.res.Resources;

public class HwFoldScreenManagerEx {
    public static final int DISPLAY_MODE_UNKNOWN = 0;
    public static final int DISPLAY_MODE_FULL = 1;
    public static final int DISPLAY_MODE_MAIN = 2;
    public static final int DISPLAY_MODE_SUB = 3;

    private static final int UNFOLDED_MIN_WIDTH_DP = 600;

    public static int getDisplayMode() {
        int widthDp = Resources.getSystem().getConfiguration().smallestScreenWidthDp;
        if (widthDp <= 0) {
            return DISPLAY_MODE_UNKNOWN;
        }
        return widthDp >= UNFOLDED_MIN_WIDTH_DP ? DISPLAY_MODE_FULL : DISPLAY_MODE_MAIN;
    }
}
