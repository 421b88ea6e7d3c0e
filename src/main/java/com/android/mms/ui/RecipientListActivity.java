/*
 * Hosts a recipient list fragment inside a toolbar layout and keeps the navigation bar in step
 * with window insets. onCreate applies the base layout, insets and toolbar style, then puts a new
 * RecipientListFragment into the fragment container and hides the toolbar container when split
 * mode is on. Menu selections go to that fragment, and the navigation bar inset listener is
 * attached on create and again after each configuration change.
 */
package com.android.mms.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarController;

public class RecipientListActivity extends HwBaseActivity {
    /**
     * Set in onCreate; onOptionsItemSelected relies on it being assigned before any menu item can
     * be chosen.
     */
    RecipientListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwtoolbar_activity_layout);
        LayoutUtils.applyBaseLayout(this);
        LayoutUtils.applyWindowInsets(this);
        LayoutUtils.applyToolbarStyle(this);
        fragment = new RecipientListFragment();
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace, not add, so the container holds only this fragment.
        fragmentTransaction.replace(R.id.hwtoolbar_layout_fragment, fragment);
        fragmentTransaction.commit();
        // In split mode the toolbar container is hidden; when the view is not found nothing
        // changes.
        if (HwMessageUtils.isSplitOn()) {
            View toolBar = findViewById(R.id.toolbar_container_layout);
            if (toolBar != null) {
                toolBar.setVisibility(View.GONE);
            }
        }
        updateNavigationBarForE2E();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment's result is returned unchanged, so the base class never sees the item.
        return fragment.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-attaches the inset listener so colors and insets follow the new configuration.
        updateNavigationBarForE2E();
    }

    @Override
    protected int getNavigationBarColor() {
        return getResources().getColor(R.color.magic_color_bg_cardview, getTheme());
    }

    @Override
    protected void updateNavigationBarForE2E() {
        // Insets are listened for on the window's content view, registered under the recipient
        // list activity type with the card view background color.
        View decorContent = getWindow().getDecorView().findViewById(android.R.id.content);
        NavigationBarController.BarParams barParams =
                new NavigationBarController.BarParams(decorContent, this, getNavigationBarColor(), true);
        NavigationBarController.getInstance()
                .attachInsetListener(NavigationBarController.ActivityType.RECIPIENT_LIST_ACTIVITY, barParams);
    }
}
