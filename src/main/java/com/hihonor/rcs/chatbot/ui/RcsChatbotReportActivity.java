/*
 * Hosts the chatbot report screen. The activity sets up the toolbar layout and window style,
 * places a single report fragment under a fixed tag, and forwards menu selections to it.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;

public class RcsChatbotReportActivity extends HwBaseActivity {
    public static final String CHATBOT_REPORT_TAG = "chatbot_report_tag";
    public static final int REPORT_CHATBOT = 100;
    public static final int REPORT_CHATBOT_MESSAGE = 101;
    private RcsChatbotReportFragment mFragment;

    @Override
    protected int getNavigationBarColor() {
        return getResources().getColor(R.color.magic_color_bg_cardview, getTheme());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the navigation bar after a configuration change, as onCreate does on start.
        updateNavigationBarForE2E();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwtoolbar_activity_layout);
        LayoutUtils.setupActivityStyle(this);
        LayoutUtils.setupActivityWindow(this);
        LayoutUtils.setupActivityLayout(this);
        RcsChatbotReportFragment fragment = null;
        // After recreation the fragment manager may already hold the report fragment under this
        // tag; reusing it keeps its state instead of making a new one.
        Fragment fm =
                getFragmentManager().findFragmentByTag(CHATBOT_REPORT_TAG);
        if ((fm != null) && (fm instanceof RcsChatbotReportFragment)) {
            fragment = (RcsChatbotReportFragment) fm;
        }
        if (fragment == null) {
            fragment = new RcsChatbotReportFragment();
        }
        mFragment = fragment;
        // The navigator is created afresh on every onCreate, since the previous one referred to
        // the old activity.
        mFragment.setController(new ComposeMessageNavigator(this, mFragment));
        FragmentTransaction fragmentTransaction =
                getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.hwtoolbar_layout_fragment, mFragment, CHATBOT_REPORT_TAG);
        fragmentTransaction.commit();
        updateNavigationBarForE2E();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            if (mFragment != null) {
                mFragment.hideKeyboard();
            }
            onBackPressed();
        }
        // Any item, home included, is also passed to the fragment; mFragment is always set in
        // onCreate.
        return mFragment.onOptionsItemSelected(item);
    }
}
