/*
 * Passes each received broadcast intent to TransactionManager. When the multi-user check is on, it
 * drops the broadcast for a secondary user before anything else runs. It also drops a null context
 * or intent, and it initialises reporting with the application before handing off.
 */
package com.hihonor.rcs.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.mms.MmsApp;
import com.android.mms.transaction.TransactionManager;
import com.hihonor.cspcommon.CspLog;
import com.dortavia.hwcontroller.DortaViaUtilControl;

import config.BuildFlags;

public class RcsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (BuildFlags.isMultiUserCheckEnabled() && BuildFlags.isSecondaryUser()) {
            CspLog.error(RCS_RECEIVER_TAG, "MultiUserCheck Error Service run in SecondaryUser");
            return;
        }
        if (context == null || intent == null) {
            CspLog.error(RCS_RECEIVER_TAG, "params is null");
            return;
        }
        // This uses the application object, not the receiver's context, so reporting is bound to
        // the application lifetime.
        DortaViaUtilControl.reportInit(MmsApp.getApplication());
        CspLog.info(RCS_RECEIVER_TAG, "intent action: %s", intent.getAction());
        TransactionManager.getInstance(context).handleIntent(intent);
    }

    private static final String RCS_RECEIVER_TAG = "RcsReceiver";
}
