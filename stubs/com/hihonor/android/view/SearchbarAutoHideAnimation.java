// Stand-in for the vendor platform SDK's com.hihonor.android.view.SearchbarAutoHideAnimation: a search
// bar under the app bar that slides away while the list below is scrolled off its top, and slides
// back when the list is back at the top or the search is opened or closed.
package com.hihonor.android.view;

import android.content.Context;
import android.view.View;

import com.hihonor.android.widget.appbar.HwExpandedAppbarController;

public class SearchbarAutoHideAnimation {
    private static final long DURATION_MS = 200L;

    private final View appbar;
    private final View toolbar;
    private final View searchBar;
    private final View list;
    private boolean hidden;

    public SearchbarAutoHideAnimation(Context context, HwExpandedAppbarController appbarController, View toolbar,
            View searchBar, View list) {
        this.appbar = appbarController == null ? null : appbarController.getAppbar();
        this.toolbar = toolbar;
        this.searchBar = searchBar;
        this.list = list;
    }

    /** Whether scrolling the list hides and shows the search bar. */
    public void setListScrollEnabled(boolean enabled) {
        if (list == null) {
            return;
        }
        if (enabled) {
            list.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                boolean atTop = !v.canScrollVertically(-1);
                if (atTop == hidden) {
                    slide(!atTop);
                }
            });
        } else {
            list.setOnScrollChangeListener(null);
        }
    }


    /** Opening the search shows the search bar in place of the app bar; closing puts the app bar back. */
    public void startAnimation(boolean isOpen) {
        float shift = appbar == null ? 0f : -appbar.getHeight();
        if (appbar != null) {
            appbar.animate().translationY(isOpen ? shift : 0f).setDuration(DURATION_MS).start();
        }
        if (toolbar != null) {
            toolbar.animate().alpha(isOpen ? 0f : 1f).setDuration(DURATION_MS).start();
        }
        if (searchBar != null) {
            hidden = false;
            searchBar.animate().translationY(isOpen ? shift : 0f).setDuration(DURATION_MS).start();
        }
    }

    private void slide(boolean hide) {
        hidden = hide;
        if (searchBar != null) {
            searchBar.animate().translationY(hide ? -searchBar.getHeight() : 0f).setDuration(DURATION_MS).start();
        }
    }
}
