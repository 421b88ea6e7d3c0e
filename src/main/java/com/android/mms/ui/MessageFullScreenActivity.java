package com.android.mms.ui;

import android.app.Activity;
import android.os.Bundle;

import com.hihonor.mms.R;

/**
 * Writes a message over the whole screen: it shows the MessageFullScreenFragment with the intent
 * it was started with, and gives back the text written as its result.
 */
public class MessageFullScreenActivity extends Activity {
    private static final String FRAGMENT_TAG = "MessageFullScreenFragment";

    private MessageFullScreenFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_full_screen_activity);
        fragment = (MessageFullScreenFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new MessageFullScreenFragment();
            fragment.setIntent(getIntent());
            getFragmentManager().beginTransaction()
                    .add(R.id.full_screen_container, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
