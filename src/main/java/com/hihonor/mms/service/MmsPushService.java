/*
 * Started service that passes each incoming intent to SmsTransactionUtils for MMS download
 * handling, initializing NotificationChannelUtils first when needed. It cannot be bound, and it
 * returns 2, START_NOT_STICKY, so the system does not restart it after it is killed.
 */
package com.hihonor.mms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.mms.transaction.SmsTransactionUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.NotificationChannelUtils;

public class MmsPushService extends Service {
    private static final String TAG = "MmsPushService";

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!NotificationChannelUtils.isInitialized()) {
            NotificationChannelUtils.initialize();
        }
        CspLog.i(TAG, "handle mms download from MmsPushService");
        SmsTransactionUtils.getInstance(this).handleIntent(intent);
        return 2;
    }
}
