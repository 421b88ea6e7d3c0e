package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import pushsdk.PushMessage;

/**
 * Stand-in for the base of the service to which the phone's push service delivers messages and
 * tokens (outside library, not built here). The push service starts it with an intent: a
 * {@link #EXTRA_TOKEN} extra is a new token, a {@link #EXTRA_DATA} extra (with {@link #EXTRA_MSG_ID})
 * a message.
 */
public abstract class HonorMessageService extends Service {
    public static final String EXTRA_TOKEN = "push_token";

    public static final String EXTRA_DATA = "push_data";

    public static final String EXTRA_MSG_ID = "push_msg_id";

    public void onMessageReceived(PushMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        }
        if (intent != null && intent.hasExtra(EXTRA_DATA)) {
            onMessageReceived(new PushMessage(intent.getLongExtra(EXTRA_MSG_ID, 0L), intent.getStringExtra(EXTRA_DATA)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
