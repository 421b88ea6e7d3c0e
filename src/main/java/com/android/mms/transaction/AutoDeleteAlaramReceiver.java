package com.android.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.mms.util.HwCustUiUtils;

/**
 * Deletes the messages older than the kept time when the automatic deletion alarm goes off.
 */
public class AutoDeleteAlaramReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && HwCustUiUtils.ACTION_AUTO_DELETE_DATE_ALARM.equals(intent.getAction())) {
            HwCustUiUtils.deleteOldValidityMessages(context);
        }
    }
}
