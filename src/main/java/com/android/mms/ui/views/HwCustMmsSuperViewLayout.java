package com.android.mms.ui.views;

import com.android.mms.ui.MessageItem;

/**
 * Default hooks for MmsViewSuperLayout. Search strings are ignored, and returning false leaves
 * child layout to the caller.
 */
public class HwCustMmsSuperViewLayout {

    /**
     * set search string.
     *
     * @param pattern The pattern would find
     */
    public void setSearchString(String pattern) {
    }

    /**
     * add child view for layout.
     *
     * @param view  a container view
     * @param message The slideshow message
     * @return true if handled by multi-part type
     */
    public boolean addChildViewByFlag(MmsViewSuperLayout view, MessageItem message) {
        return false;
    }
}
