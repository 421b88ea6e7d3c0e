package com.hihonor.mms.util;

import android.view.View;

import com.hihonor.android.widget.appbar.HwExpandedAppbarController;

/**
 * The conversation list's views beside its list: the big-title app bar, and the room the list
 * leaves under it for the action bar at the bottom in edit mode.
 */
public class ConversationListViewUtils {
    /** The controller of the list's big-title app bar, or null without one. */
    public HwExpandedAppbarController getAppbarController() {
        return ExpandedAppbarHelper.getCurrentController();
    }

    /**
     * In edit mode the list keeps the height of the bottom action bar free at its end, so that its
     * last row stays above the bar; out of it that room goes.
     */
    public static void updateEditModeLayout(View rootLayout, View listView, boolean isEditMode) {
        if (listView == null) {
            return;
        }
        int bottom = isEditMode ? HwMessageUtils.getSplitActionBarHeight(listView.getContext()) : 0;
        listView.setPaddingRelative(listView.getPaddingStart(), listView.getPaddingTop(),
                listView.getPaddingEnd(), bottom);
        if (rootLayout != null) {
            rootLayout.requestLayout();
        }
    }
}
