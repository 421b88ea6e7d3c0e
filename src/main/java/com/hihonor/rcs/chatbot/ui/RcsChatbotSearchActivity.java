/*
 * Hosts the chatbot search fragment full-screen and keeps the navigation bar and search layout
 * colors in step with screen size. onCreate builds the fragment, gives it a navigator, and asks
 * for a navigation bar refresh once its view exists. Activity results and permission results are
 * passed on to that fragment, and configuration changes repeat the refresh.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.NavigationBarController;

public class RcsChatbotSearchActivity extends HwBaseActivity {
    private RcsChatbotSearchFragment mFragment = null;

    @Override
    protected int getNavigationBarColor() {
        return getResources().getColor(R.color.magic_color_bg_cardview, getTheme());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment is added in code, so results are forwarded by hand; before onCreate has run
        // nothing is forwarded.
        if (mFragment == null) {
            return;
        }
        mFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateNavigationBarForE2E();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutUtils.applyWindowStyle(this);
        mFragment = new RcsChatbotSearchFragment();
        mFragment.setController(new ComposeMessageNavigator(this, mFragment));
        // The refresh waits for the fragment's view because updateNavigationBarForE2E looks up
        // main_search_layout inside it.
        mFragment.setViewCreatedListener(() -> updateNavigationBarForE2E());
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, mFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        if (mFragment == null) {
            return;
        }
        mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void updateNavigationBarForE2E() {
        // Big screens get a translucent search background and others the card color; the nav bar
        // is then updated with the search layout and the card color.
        boolean isBigScreen = LayoutUtils.isBigScreen(getResources());
        View searchLayout = getWindow().getDecorView().findViewById(R.id.main_search_layout);
        searchLayout.setBackgroundColor(getColor(isBigScreen
                ? R.color.magic_color_bg_translucent
                : R.color.magic_color_bg_cardview));
        NavigationBarController.BarParams barParams = new NavigationBarController.BarParams(searchLayout,
                this, getNavigationBarColor(), true);
        NavigationBarController.getInstance().updateNavigationBar(
                NavigationBarController.ActivityType.RCS_CHATBOT_SEARCH_ACTIVITY,
                barParams);
    }
}
