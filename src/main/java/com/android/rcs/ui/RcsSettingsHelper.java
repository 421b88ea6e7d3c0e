package com.android.rcs.ui;

import android.content.Context;
import android.content.Intent;

import com.hihonor.rcs.ui.RcsSettingsPreferenceActivity;

/**
 * Opens the RCS settings for the RCS feature's tool callback.
 */
public final class RcsSettingsHelper {
    private RcsSettingsHelper() {
    }

    public static void startRcsSettingsPreferenceActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, RcsSettingsPreferenceActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
