/*
 * Hosts the chatbot list screen. onCreate builds an RcsMoreChatbotFragment, links it to a
 * ComposeMessageNavigator, styles the window, and then commits a transaction that places the
 * fragment into the activity's content root.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarUtils;

public class RcsMoreChatbotActivity extends HwBaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseComposeFragment composeFragment = new RcsMoreChatbotFragment();
        composeFragment.setController(new ComposeMessageNavigator(this, composeFragment));
        initview();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(android.R.id.content, composeFragment);
        transaction.commit();
    }

    /**
     * Sets up the window, status bar colour and immersive mode. In split mode it also hides the
     * platform action bar, because the fragment then anchors its own bar to the top of its layout.
     */
    private void initview() {
        LayoutUtils.setupWindow(this);
        LayoutUtils.applyStatusBarColor(this);
        NavigationBarUtils.applyImmersiveModeCompat(this);
        if (HwMessageUtils.isSplitOn()) {
            /* hide the action bar */
            ActionBar actionbar = getActionBar();
            if (actionbar != null) {
                actionbar.hide();
            }
        }
    }
}
