package com.android.mms;

import android.app.Activity;

/**
 * Switches of the screens' layout, from the messaging configuration and the screen.
 */
public class MmsFeatures {
    public static boolean isLargeTitleMode() {
        return MmsConfig.getBoolean("largeTitleMode", true) && !MmsConfig.isLargeFont();
    }

    public static boolean isSafeInsetsSupported() {
        return MmsConfig.getBoolean("safeInsetsSupported", true);
    }

    /** Whether the action bar sits apart from the content, as on a large screen. */
    public static boolean isSplitActionBarLayout() {
        return MmsConfig.isTabletMode();
    }

    /** Whether the split action bar keeps its top padding: in a window of its own. */
    public static boolean shouldKeepTopPadding(Activity activity) {
        return MmsConfig.isInMagicWindow(activity);
    }
}
