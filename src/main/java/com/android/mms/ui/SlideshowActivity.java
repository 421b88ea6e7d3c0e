/*
 * Shows a slideshow fragment directly in the window's content area with a translucent pixel
 * format, forwarding back and key events to it. The fragment is created in onCreate with a
 * navigator tied to this activity; before that the field is null and forwarding is skipped.
 */
package com.android.mms.ui;

import android.app.FragmentTransaction;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;

import com.hihonor.mms.ui.HwBaseActivity;

/**
 * SlideshowActivity Display SlideshowFragment
 */
public class SlideshowActivity extends HwBaseActivity {
    private SlideshowFragment slideshowFragment;

    @Override
    public void onBackInvokedCallback() {
        if (slideshowFragment != null) {
            // The fragment is told about back, but the default back handling always follows
            // regardless of what the fragment does.
            slideshowFragment.handleBackPressed();
        }
        super.onBackInvokedCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        slideshowFragment = new SlideshowFragment();
        slideshowFragment.setController(new ComposeMessageNavigator(this, slideshowFragment));
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, slideshowFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (slideshowFragment != null) {
            slideshowFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean isSupportRingSafeInsets() {
        return false;
    }
}
