/*
 * Keeps two process-wide codes that come from the display cutout and the window layout. The notch
 * type is computed once from the cutout's first bounding rect. The multi-window direction is
 * recomputed on every initMultiWindowDirection call. Callers run the init methods with the current
 * rotation and cutout, then read the codes through the getter and the mode predicates.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.hihonor.cspcommon.CspLog;

import java.util.List;

public class NotchUtil {

    // sNotchType取值：0表示init未执行
    private static int notchType;

    // sNotchMultiWindowDirection取值：0表示非多窗口模式
    private static int multiWindowDirection;

    public static int getNotchType() {
        return notchType;
    }

    /**
     * Outside multi-window mode the window reaches the bottom of the screen.
     */
    public static boolean isBottomInsetMode() {
        return multiWindowDirection == 0;
    }

    /**
     * Direction 2: a multi-window window at rotation 0 without the cutout, so the lower one,
     * which reaches the bottom of the screen.
     */
    public static boolean isBottomInsetCompatMode() {
        return multiWindowDirection == 2;
    }

    public static boolean isMultiWindowDirectionFour() {
        return multiWindowDirection == 4;
    }

    public static void initMultiWindowDirection(boolean isMultiWindowMode, int rotation, DisplayCutout displayCutout) {
        if (!isMultiWindowMode) {
            multiWindowDirection = 0;
            return;
        }
        // Rotation 1 maps to 4 without a cutout and to 3 with one, and rotation 3 maps to 5 or 6.
        // Any other rotation maps to 2 or 1. Outside multi-window mode the value is 0.
        if (rotation == 1) {
            multiWindowDirection = displayCutout == null ? 4 : 3;
        } else if (rotation == 3) {
            multiWindowDirection = displayCutout == null ? 5 : 6;
        } else {
            multiWindowDirection = displayCutout == null ? 2 : 1;
        }

        CspLog.info("HwMmsNotchUtil", "init in multi window mode, sNotchMultiWindowDirection: " + multiWindowDirection);
    }

    public static void initNotchType(DisplayCutout displayCutout, int rotate, Context context) {
        // The type is computed once per process: any non-zero value makes later calls return at
        // once, even after the screen rotates.
        if (notchType != 0 || displayCutout == null || context == null) {
            return;
        }
        List<Rect> rects = displayCutout.getBoundingRects();
        if (rects == null || rects.isEmpty()) {
            return;
        }
        // Only the first bounding rect is examined; any further cutout rects play no part.
        Rect rect = rects.get(0);
        if (rect == null) {
            CspLog.info("HwMmsNotchUtil", "initNotchType but rect == null, return");
            return;
        }
        Object service = context.getSystemService("window");
        if (service instanceof WindowManager) {
            Display display = ((WindowManager) service).getDefaultDisplay();
            CspLog.info("HwMmsNotchUtil",
                    "initNotchType rect.left: " + rect.left + ", rect.top: " + rect.top + ", rect.right: "
                            + rect.right + ", rect.bottom: " + rect.bottom + ", rotate: " + rotate);
            // At rotation 0, a rect starting at x = 0 gives 2, a rect ending at the display width
            // gives 3, and any other rect gives 1. For example, with width 1080, a rect from 400
            // to 680 gives 1.
            if (rotate == 0) {
                if (rect.left == 0) {
                    notchType = 2;
                } else {
                    // 判断right是不是顶到了右边
                    notchType = rect.right == display.getWidth() ? 3 : 1;
                }
            } else if (rotate == 1) {
                // At rotation 1, a rect reaching the display height gives 2; otherwise a top of at
                // most 1 gives 3, and anything else gives 1. Rotation 3 gives 2 when the top is at
                // most 1.
                notchType = rect.bottom == display.getHeight() ? 2 : (rect.top <= 1) ? 3 : 1;
            } else if (rotate == 3) {
                notchType = rect.top > 1 ? (rect.bottom == display.getHeight() ? 3 : 1) : 2;
            } else {
                notchType = 1;
            }
            CspLog.info("HwMmsNotchUtil", "init sNotchType: " + notchType);
        }
    }
}
