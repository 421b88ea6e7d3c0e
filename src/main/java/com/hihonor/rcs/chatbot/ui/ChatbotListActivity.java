/*
 * Hosts the chatbot list screen: a toolbar layout whose fragment container gets a new
 * ChatbotListFragment wired to a ComposeMessageNavigator. Activity results, permission results and
 * menu selections are passed on to that fragment. The navigation bar and container background are
 * reapplied on creation and on every configuration change, so they follow dark mode.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.NavigationBarController;

public class ChatbotListActivity extends HwBaseActivity {

    private ChatbotListFragment mFragment;

    @Override
    protected int getNavigationBarColor() {
        return getResources().getColor(
            R.color.magic_color_bg_cardview,
            getTheme());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the fragment; the base class does not see them.
        mFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied so the colours follow a dark-mode switch delivered as a configuration change.
        updateNavigationBarForE2E();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwtoolbar_activity_layout);
        LayoutUtils.applyWindowStyle(this);
        LayoutUtils.applyStatusBarStyle(this);
        LayoutUtils.applyToolbarStyle(this);
        mFragment = new ChatbotListFragment();
        mFragment.setController(new ComposeMessageNavigator(this, mFragment));
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace rather than add, so any fragment already in the container is swapped for the new
        // one.
        transaction.replace(R.id.hwtoolbar_layout_fragment, mFragment);
        transaction.commit();
        updateNavigationBarForE2E();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            // Home goes back but still falls through, so the fragment also sees the item and its
            // answer is returned.
            onBackPressed();
        }

        return mFragment.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void updateNavigationBarForE2E() {
        final boolean isDarkMode = LayoutUtils.isDarkMode(getResources());
        final View contentView = getWindow().getDecorView()
            .findViewById(R.id.hwtoolbar_activity_layout_container);
        // Translucent background in dark mode, card background otherwise.
        contentView.setBackgroundColor(
            getColor(isDarkMode ? R.color.magic_color_bg_translucent
                : R.color.magic_color_bg_cardview));
        NavigationBarController.BarParams barParams =
            new NavigationBarController.BarParams(contentView, this, getNavigationBarColor(), true, false);
        barParams.setOverlayFlag(isDarkMode);
        // Registered under this activity's type so the controller applies insets with these
        // parameters; each call passes freshly chosen colours.
        NavigationBarController.getInstance().attachInsetListener(
            NavigationBarController.ActivityType.CHATBOT_LIST_ACTIVITY,
            barParams);
    }
}
