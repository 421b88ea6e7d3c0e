package com.hihonor.mms.ui;

import android.content.Context;

import com.android.internal.view.menu.MenuBuilder;

/**
 * The menu of a SplitActionBarView: the items its bar shows as buttons, and in its overflow.
 */
public class SplitActionMenu extends MenuBuilder {
    public SplitActionMenu(Context context) {
        super(context);
    }
}
