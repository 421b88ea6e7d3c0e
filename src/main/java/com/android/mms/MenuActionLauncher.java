package com.android.mms;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

import com.hihonor.cspcommon.CspLog;

/**
 * Opens the management of blocked numbers and their messages from the conversation list's menu.
 */
public class MenuActionLauncher {
    private static final String TAG = "MenuActionLauncher";

    public static void launch(Context context) {
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        if (telecom == null) {
            CspLog.w(TAG, "launch: no telecom service");
            return;
        }
        Intent intent = telecom.createManageBlockedNumbersIntent();
        if (intent == null) {
            CspLog.w(TAG, "launch: blocked numbers cannot be managed");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "launch: no blocked numbers screen");
        }
    }
}
