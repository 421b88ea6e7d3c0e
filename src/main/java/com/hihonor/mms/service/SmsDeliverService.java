/*
 * Started service that passes SMS delivery intents to TransactionManager, initializing
 * NotificationChannelUtils first when needed. It cannot be bound, and it returns 2,
 * START_NOT_STICKY, so it is not restarted after being killed.
 */
package com.hihonor.mms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.mms.transaction.TransactionManager;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.NotificationChannelUtils;

public class SmsDeliverService extends Service {
    private static final String TAG = "Mms_TXS_SVC";

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!NotificationChannelUtils.isInitialized()) {
            NotificationChannelUtils.initialize();
        }
        CspLog.i(TAG, "handle sms deliver action from SmsDeliverService");
        TransactionManager.getInstance(this).handleIntent(intent);
        return 2;
    }
}
