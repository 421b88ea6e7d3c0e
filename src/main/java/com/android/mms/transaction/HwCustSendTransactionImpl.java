/*
 * Shows a long toast about a Wi-Fi send error when an MMS send fails, but only if Wi-Fi calling is
 * enabled under the AT&T flag.
 */
package com.android.mms.transaction;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.android.mms.util.HwCustUiUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

public class HwCustSendTransactionImpl extends HwCustSendTransaction {
    private static final String TAG = "HwCustSendTransactionImpl";

    @Override
    public void handleWifiMessageSendFailure(final Context context) {
        // A null context skips everything, which also avoids calling getMainLooper on null.
        if (context != null && HwCustUiUtils.ATT_WIFI_CALL && HwCustUiUtils.isWifiCallEnabled()) {
            CspLog.i(TAG, "handleWifiMessageSendFailure MMS Send Error");
            // The toast is posted to the main looper so it can be shown from a thread that has no
            // looper of its own.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.wifi_connection_send_message_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
