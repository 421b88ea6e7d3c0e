/*
 * Shows the chatbot web view fragment full screen. A ComposeMessageNavigator is attached as the
 * fragment's controller, and the fragment is placed into the content root through the platform
 * FragmentManager. The action bar is hidden when split mode is on, and the navigation bar
 * background follows night mode.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarController;

/**
 * Hosts the chatbot web view fragment.
 */
public class RcsChatbotWebViewActivity extends HwBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseComposeFragment webViewActivity = new RcsChatbotWebViewFragment();
        ComposeMessageNavigator navigation = new ComposeMessageNavigator(this, webViewActivity);
        // The controller is attached before the transaction commits, so the fragment already has
        // it when it attaches.
        webViewActivity.setController(navigation);
        LayoutUtils.setupWindow(this);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The content root is used, so no layout is inflated here.
        transaction.replace(android.R.id.content, webViewActivity);
        transaction.commit();
        if (HwMessageUtils.isSplitOn()) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    @Override
    protected void updateNavigationBarForE2E() {
        boolean isDarkTheme = LayoutUtils.isNightMode(getResources());

        // When contract_layout_root is absent, the background change is skipped, but BarParams is
        // still built with that null view.
        View view = getWindow().getDecorView().findViewById(R.id.contract_layout_root);
        if (view != null) {
            view.setBackgroundColor(getColor(isDarkTheme
                    ? R.color.magic_color_bg_translucent : R.color.magic_color_bg_cardview));
        }

        NavigationBarController.BarParams params =
                new NavigationBarController.BarParams(view,
                        this, getNavigationBarColor(), true);
        // Registered under the LOCATION_USER_AGREEMENT_ACTIVITY type.
        NavigationBarController.getInstance().attachInsetListener(
                NavigationBarController.ActivityType.LOCATION_USER_AGREEMENT_ACTIVITY, params);
    }
}
