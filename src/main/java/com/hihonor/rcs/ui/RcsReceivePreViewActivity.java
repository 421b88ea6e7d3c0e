/*
 * Hosts a receive-preview fragment in a full-screen activity. onCreate makes the window
 * full-screen with a translucent navigation bar. Only when the RCS feature flag is on does it
 * create the fragment, give it a ComposeMessageNavigator bound to this activity and put it into
 * the content view.
 */
package com.hihonor.rcs.ui;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.android.mms.ui.ComposeMessageNavigator;
import com.hihonor.mms.ui.HwBaseActivity;

import app.fileloader.ReceivePreviewFragment;

import app.rcs3.FeatureFlags;

public class RcsReceivePreViewActivity extends HwBaseActivity {
    private ReceivePreviewFragment previewFragment;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window window = getWindow();
        // The full-screen flag is added again after each configuration change, and skipped when
        // there is no window.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // With RCS disabled no fragment is created, so nothing is placed in the content view.
        if (FeatureFlags.isRcsEnabled() && previewFragment == null) {
            previewFragment = new ReceivePreviewFragment();
        }
        if (previewFragment != null) {
            previewFragment.setController(new ComposeMessageNavigator(this, previewFragment));
            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction();
            // replace swaps out any fragment already in android.R.id.content instead of stacking a
            // second one; the tag names this fragment in the manager.
            fragmentTransaction.replace(android.R.id.content, previewFragment, "IMAGE_RECEIVE_PREVIEW");
            fragmentTransaction.commit();
        }
    }
}
