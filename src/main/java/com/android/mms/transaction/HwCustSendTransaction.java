package com.android.mms.transaction;

import android.content.Context;

import com.hihonor.cspcommon.CspLog;

/**
 * Operator handling of a failed send; without a customization the failure is only logged.
 */
public class HwCustSendTransaction {
    public void handleWifiMessageSendFailure(Context context) {
        CspLog.i("HwCustSendTransaction", "message send failed");
    }
}
