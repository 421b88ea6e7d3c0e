/*
 * Turns remote diagnosis logging on or off from a broadcast. For the log-collect action, a
 * "switch" extra of 1 starts the logging thread, 0 stops it and deletes the log file, and any
 * other value is only logged. Other actions are ignored.
 */
package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.cspcommon.CspLog;
import safe.util.SafeInterfaceUtils;

public class RemoteDiagnosisReceiver extends BroadcastReceiver {
    private static final String TAG = "RemoteDiagnosisReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            CspLog.log(TAG, "receive remote diagnosis broadcast is null or context null");
            return;
        }
        String action = intent.getAction();
        if ("com.hihonor.application.logCollect".equals(action)) {
            // A missing extra reads as -1 and falls into the unrecognized branch.
            int state = SafeInterfaceUtils.getIntentIntExtra(intent, "switch", -1);
            if (state == 1) {
                CspLog.log(TAG, "receive open remote diagnosis broadcast");
                startDiagnosis();
            } else if (state == 0) {
                CspLog.log(TAG, "receive close remote diagnosis broadcast");
                stopDiagnosis();
            } else {
                CspLog.log(TAG, "not recognized action");
            }
        }
    }

    private void stopDiagnosis() {
        // Stopping also queues deletion of the current log file.
        RemoteDiagnosisLog.getInstance().stopThread();
    }

    private void startDiagnosis() {
        RemoteDiagnosisLog.getInstance().ensureThreadStarted();
    }
}
