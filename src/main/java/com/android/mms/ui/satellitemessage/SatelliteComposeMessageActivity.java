/*
 * Hosts the compose screen for satellite messages, swapping in a satellite-specific compose
 * fragment in place of the default one. createIntent builds the launch intent and can point it at
 * a thread's draft URI. createComposeMessageFragment installs the fragment with a
 * ComposeMessageNavigator and stores it in mFragment. dispatchTouchEvent then hands every touch to
 * that fragment before normal dispatch.
 */
package com.android.mms.ui.satellitemessage;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.android.mms.MmsApp;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeMessageNavigator;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

public class SatelliteComposeMessageActivity extends ComposeMessageActivity {
    
    public static Intent createIntent(Context context, long threadId) {
        // With a null context the application context is used instead, so callers without a
        // context still get a usable intent.
        if (context == null) {
            context = MmsApp.getApplication().getApplicationContext();
            CspLog.info("SatelliteComposeMessageActivity", "createSkipIntent context is null, new context: " + context);
        }
        Intent intent = new Intent(context, SatelliteComposeMessageActivity.class);
        intent.putExtra("Rcs_fwd_should_forward", false);
        // Thread ids of zero or below leave the intent without data; threadId 42 sets the data to
        // the draft URI with 42 appended.
        if (threadId > 0) {
            intent.setData(ContentUris.withAppendedId(SatelliteUris.draft, threadId));
        }
        return intent;
    }

    @Override
    protected void createComposeMessageFragment(FragmentManager fragmentManager) {
        // No fragment is built or committed once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            CspLog.debug("SatelliteComposeMessageActivity", "ComposeMessageActivity is finishing or destroyed");
            return;
        }
        SatelliteComposeMessageFragment fragment = new SatelliteComposeMessageFragment();
        // mFragment is set before the transaction commits, so dispatchTouchEvent can reach the new
        // fragment from then on.
        mFragment = fragment;
        fragment.setController(new ComposeMessageNavigator(this, fragment));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.hwtoolbar_layout_fragment, mFragment, "Mms_UI_CMF");
        transaction.commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The instanceof test is false while mFragment is null. The fragment's handling does not
        // stop the event from going on to normal dispatch.
        if (mFragment instanceof SatelliteComposeMessageFragment) {
            ((SatelliteComposeMessageFragment) mFragment).handleTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
