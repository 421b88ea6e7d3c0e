// Stand-in for the vendor platform SDK's com.hihonor.android.util.HwNotchSizeUtil: the notch of the
// screen, from the cutout of the default display.
package com.hihonor.android.util;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

public class HwNotchSizeUtil {
    public static boolean hasNotchInScreen() {
        int[] size = getNotchSize();
        return size[0] > 0 && size[1] > 0;
    }

    /** The width and height of the notch, {0, 0} when the screen has none. */
    public static int[] getNotchSize() {
        Context context = ActivityThread.currentApplication();
        WindowManager wm = context == null ? null : context.getSystemService(WindowManager.class);
        Display display = wm == null ? null : wm.getDefaultDisplay();
        DisplayCutout cutout = display == null ? null : display.getCutout();
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return new int[] {0, 0};
        }
        Rect rect = cutout.getBoundingRects().get(0);
        return new int[] {rect.width(), rect.height()};
    }
}
