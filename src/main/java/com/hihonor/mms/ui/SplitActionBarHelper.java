package com.hihonor.mms.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.View;

/**
 * Utility functions specifically related to the display and behavior of the action bar and its menu.
 */
public class SplitActionBarHelper extends ActionBarHelper {
    private SplitActionBarView actionBarView;

    /**
     * Utility functions specifically related to the display and behavior of the action bar and its menu.
     *
     * @param activity     - activity which can exit edit mode
     * @param exitListener - listener when cancel edit mode
     */
    public SplitActionBarHelper(Activity activity, ExitEditModeListener exitListener) {
        super(activity, exitListener);
    }

    @Override
    public void updateVisibility() {
        // Does nothing until setActionBarView is called.
        if (actionBarView == null) {
            return;
        }
        Menu menu = actionBarView.getMenu();
        // A missing or empty menu hides the bar completely. Otherwise the bar is shown and its
        // menu view rebuilt.
        if (menu == null || menu.size() <= 0) {
            actionBarView.setVisibility(View.GONE);
        } else {
            actionBarView.setVisibility(View.VISIBLE);
            actionBarView.refreshMenuView();
        }
    }

    public void clearMenu() {
        if (actionBarView == null) {
            return;
        }
        actionBarView.getMenu().clear();
    }

    /**
     * Get SplitActionBarView menu
     *
     * @return Menu
     */
    public Menu getMenu() {
        // Null until setActionBarView has been called.
        if (actionBarView == null) {
            return null;
        }
        return actionBarView.getMenu();
    }

    public void setActionBarView(SplitActionBarView actionBarView) {
        this.actionBarView = actionBarView;
        // The view must be non-null. The bar is always placed on top.
        actionBarView.setOnTop(true);
    }
}
