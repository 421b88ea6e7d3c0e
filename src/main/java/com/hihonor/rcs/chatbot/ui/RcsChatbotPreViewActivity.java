/*
 * Hosts RcsChatbotPreViewFragment full-screen with a translucent navigation bar. When RCS is
 * enabled, onCreate creates the fragment, gives it a ComposeMessageNavigator bound to this
 * activity, and places it in the content view under the tag "IMAGE_RECEIVE_PREVIEW".
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.rcs3.FeatureFlags;

import com.android.mms.ui.ComposeMessageNavigator;
import com.hihonor.mms.ui.HwBaseActivity;

/**
 * This API applies to chatbot view relative
 */
public class RcsChatbotPreViewActivity extends HwBaseActivity {
    private RcsChatbotPreViewFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // mFragment is null on each new instance, so with RCS disabled no fragment is created or
        // added.
        if (FeatureFlags.isRcsEnabled() && mFragment == null) {
            mFragment = new RcsChatbotPreViewFragment();
        }
        if (mFragment != null) {
            mFragment.setController(new ComposeMessageNavigator(this, mFragment));
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(android.R.id.content, mFragment, "IMAGE_RECEIVE_PREVIEW");
            transaction.commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fullscreen flag is added again after each configuration change that this activity
        // handles.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
