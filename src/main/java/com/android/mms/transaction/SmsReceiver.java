package com.android.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.service.MmsPushService;
import com.hihonor.mms.service.SmsDeliverService;

/**
 * Receives what Android hands the default messaging app: delivered text messages go to
 * SmsDeliverService, multimedia notifications to MmsPushService, and send requests and results to
 * the transaction manager.
 */
public class SmsReceiver extends BroadcastReceiver {
    private static final String TAG = "SmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        CspLog.i(TAG, "onReceive " + action);
        if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)) {
            context.startService(new Intent(intent).setClass(context, SmsDeliverService.class));
        } else if (Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(action)) {
            context.startService(new Intent(intent).setClass(context, MmsPushService.class));
        } else {
            if (!intent.hasExtra(TransactionManager.EXTRA_RESULT)) {
                intent.putExtra(TransactionManager.EXTRA_RESULT, getResultCode());
            }
            if (MmsSendTransaction.ACTION_MMS_SENT.equals(action)) {
                SmsTransactionUtils.getInstance(context).handleIntent(intent);
            } else {
                TransactionManager.getInstance(context).processIntent(intent);
            }
        }
    }

    /**
     * Sends the text messages whose sending was held back for a while, so that it could be
     * cancelled.
     */
    public static void handleDelayedSms(Context context) {
        TransactionManager.getInstance(context).sendQueuedMessages();
    }
}
