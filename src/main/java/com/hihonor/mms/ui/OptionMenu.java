package com.hihonor.mms.ui;

import android.view.Menu;

/**
 * Fills a page's option menu; see BaseSelectionMenu.
 */
public class OptionMenu extends BaseSelectionMenu {
    public OptionMenu(Menu menu) {
        super(menu);
    }
}
