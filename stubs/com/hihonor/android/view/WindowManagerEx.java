// Stand-in for the vendor platform SDK's com.hihonor.android.view.WindowManagerEx: the window's display
// side mode (whether content may use the curved sides of the screen) maps to the Android cutout
// mode, and the safe insets are those of the display cutout.
package com.hihonor.android.view;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        /** Content stays off the curved sides. */
        public static final int DISPLAY_SIDE_MODE_DEFAULT = 0;
        /** Content may use the curved sides. */
        public static final int DISPLAY_SIDE_MODE_ALWAYS = 1;

        private final WindowManager.LayoutParams params;

        public LayoutParamsEx(WindowManager.LayoutParams params) {
            this.params = params;
        }

        public void setDisplaySideMode(int mode) {
            if (params != null) {
                params.layoutInDisplayCutoutMode = mode == DISPLAY_SIDE_MODE_ALWAYS
                        ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                        : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            }
        }

        /** The safe insets of the display, null when the insets carry no cutout. */
        public static Rect getDisplaySafeInsets(WindowInsets insets) {
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout == null) {
                return null;
            }
            return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(),
                    cutout.getSafeInsetBottom());
        }
    }
}
