package com.android.mms.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.mms.MmsApp;
import com.hihonor.mms.R;

/**
 * Layout helpers of pages that draw their own bar under the status bar (the split action bar):
 * how far down the bar and the content start, and the window set up for it.
 */
public final class MessageUiUtils {
    /** A margin given as this value is left as it is. */
    public static final int KEEP_MARGIN = -1;

    private MessageUiUtils() {
    }

    /**
     * The top padding of the split action bar: the status bar over it, except in a multi-window
     * page, which the status bar does not cover.
     */
    public static int getSplitActionBarPaddingTop(boolean inMultiWindowMode) {
        return inMultiWindowMode ? 0 : LayoutUtils.getStatusBarHeight();
    }

    /** The room a page keeps in portrait above its content, below the bar. */
    public static int getExtraTopMargin() {
        MmsApp app = MmsApp.getApplication();
        return app == null ? 0 : app.getResources().getDimensionPixelSize(R.dimen.message_ui_extra_top_margin);
    }

    /** Sets the margins of the view; a margin given as -1 ({@link #KEEP_MARGIN}) stays as it is. */
    public static void setViewMargins(View view, int start, int top, int end, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (start != KEEP_MARGIN) {
            params.setMarginStart(start);
        }
        if (top != KEEP_MARGIN) {
            params.topMargin = top;
        }
        if (end != KEEP_MARGIN) {
            params.setMarginEnd(end);
        }
        if (bottom != KEEP_MARGIN) {
            params.bottomMargin = bottom;
        }
        view.setLayoutParams(params);
    }

    /** The page draws under a transparent status bar, its bar taking the status bar's colours. */
    public static void initActivityWindow(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        LayoutUtils.setupWindowFlags(activity);
        LayoutUtils.setTransparentStatusBar(activity);
    }
}
