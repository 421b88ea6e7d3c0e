package com.hihonor.mms.util;

import android.content.Context;
import android.content.Intent;

import com.hihonor.cspcommon.CspLog;

/**
 * The floating window of new messages that the phone's system shows over other screens. While the
 * conversation list shows, the app asks that window to close: the list holds those messages itself.
 */
public final class FloatMmsRequsetReceiver {
    /** The request the floating window of new messages listens for. */
    public static final String ACTION_FLOAT_MMS_REQUEST = "com.hihonor.mms.action.FLOAT_MMS_REQUEST";

    private static final String TAG = "FloatMmsRequsetReceiver";

    private FloatMmsRequsetReceiver() {
    }

    /**
     * Sends the request to the floating window, naming this app as the one that shows the messages.
     */
    public static void request(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_FLOAT_MMS_REQUEST);
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
        CspLog.i(TAG, "float mms request sent");
    }
}
