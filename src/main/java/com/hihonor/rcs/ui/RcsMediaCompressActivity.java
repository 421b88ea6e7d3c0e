/*
 * Full-screen activity that hosts the media compress fragment in the window content view. The
 * fragment is created only when RCS is supported and is committed under the tag "Mms_UI_MCF" with
 * a navigator controller. Once it exists, view clicks and back navigation are passed to it first.
 */
package com.hihonor.rcs.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.fileloader.MediaCompressFragment;
import app.rcs3.FeatureFlags;
import com.android.mms.ui.ComposeMessageNavigator;
import com.hihonor.mms.ui.HwBaseActivity;

/**
 * Activity hosting the media compress fragment.
 */

public class RcsMediaCompressActivity extends HwBaseActivity {
    private MediaCompressFragment compressFragment;
    /**
     * Forwards a click to the fragment only when both the fragment and the view exist. Otherwise
     * the click is dropped.
     */
    public void doClick(View v) {
        if (compressFragment != null && v != null) {
            compressFragment.doClick(v);
        }
    }

    /**
     * If the fragment returns true from onBackPressed it has handled back, and the default
     * handling is skipped. With no fragment, or when it returns false, the base class handles
     * back.
     */
    @Override
    public void onBackInvokedCallback() {
        if (compressFragment != null && compressFragment.onBackPressed()) {
            return;
        }
        super.onBackInvokedCallback();
    }

    /**
     * Full-screen is applied again after a configuration change, such as a rotation, so the window
     * stays full-screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Using FLAG_FULLSCREEN as both value and mask turns on only that flag and leaves the
        // others as they are. Translucent navigation is added on top of it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        if (FeatureFlags.isRcsSupported()) {
            if (compressFragment == null) {
                compressFragment = new MediaCompressFragment();
            }
        }
        if (compressFragment != null) {
            compressFragment.setController(new ComposeMessageNavigator(this, compressFragment));
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(android.R.id.content, compressFragment, "Mms_UI_MCF");
            transaction.commit();
        }
    }
}
