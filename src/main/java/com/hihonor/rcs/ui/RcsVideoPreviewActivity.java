/*
 * Hosts a video-preview fragment in a full-screen activity with a translucent navigation bar. Only
 * when the RCS feature flag is on does onCreate create the fragment, give it a
 * ComposeMessageNavigator bound to this activity and place it in the content view.
 */
package com.hihonor.rcs.ui;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.android.mms.ui.ComposeMessageNavigator;
import com.hihonor.mms.ui.HwBaseActivity;

import fileloader.VideoPreviewFragment;

import app.rcs3.FeatureFlags;

public class RcsVideoPreviewActivity extends HwBaseActivity {
    private VideoPreviewFragment previewFragment;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window window = getWindow();
        // Reasserts full-screen after each configuration change when a window exists.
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
        // With RCS disabled no fragment is created and the content view stays empty.
        if (FeatureFlags.isRcsEnabled() && previewFragment == null) {
            previewFragment = new VideoPreviewFragment();
        }
        if (previewFragment != null) {
            previewFragment.setController(new ComposeMessageNavigator(this, previewFragment));
            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction();
            // replace swaps out any fragment already in android.R.id.content instead of adding a
            // second one.
            fragmentTransaction.replace(android.R.id.content, previewFragment, "Mms_UI_MCF");
            fragmentTransaction.commit();
        }
    }
}
