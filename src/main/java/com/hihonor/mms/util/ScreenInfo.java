package com.hihonor.mms.util;

import android.content.Context;

import com.android.mms.ui.LayoutUtils;

/**
 * The screen as a page lays itself out: how far down the content starts, below the status bar
 * and the action bar.
 */
public final class ScreenInfo {
    private final Context context;

    private ScreenInfo(Context context) {
        this.context = context;
    }

    public static ScreenInfo getInstance(Context context) {
        return new ScreenInfo(context);
    }

    public int getTopOffset() {
        return LayoutUtils.getStatusBarHeight() + (context == null ? 0 : HwMessageUtils.getSplitActionBarHeight(context));
    }
}
