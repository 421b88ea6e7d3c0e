package com.android.mms.transaction;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.util.RemoteDiagnosisLog;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.RemoteDiagnosisHelper;
import com.hihonor.mms.util.VoiceBroadcastService;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import sms.antisniffing.SmsAntiSniffingManager;

/**
 * Stores the text messages that arrive, and sends the queued ones: each goes to the outbox, is
 * handed to the SMS manager, and moves to the sent box when its last part is sent, or to the
 * failed box when a part fails.
 */
public class TransactionManager {
    private static final String TAG = "Mms_TXM";
    public static final String ACTION_SEND_MESSAGE = "com.android.mms.transaction.SEND_MESSAGE";
    public static final String ACTION_MESSAGE_SENT = "com.android.mms.transaction.MESSAGE_SENT";
    public static final String ACTION_BEIDOU_MESSAGE_SENT = "com.android.mms.transaction.BEIDOU_MESSAGE_SENT_ACTION";
    public static final String ACTION_MARK_SEEN = "com.android.mms.transaction.MARK_SEEN";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_LAST_PART = "last_part";
    private static final String[] QUEUED_PROJECTION = {
        Telephony.Sms._ID, Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY,
        Telephony.Sms.SUBSCRIPTION_ID
    };
    private static final AtomicInteger REQUEST_CODE = new AtomicInteger();
    private static TransactionManager sInstance;

    private final Context context;

    private TransactionManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TransactionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TransactionManager(context);
        }
        return sInstance;
    }

    /**
     * Handles an intent that Android hands the app: a text message delivered, or a result of
     * sending.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(intent.getAction())) {
            Uri uri = storeReceivedMessage(intent);
            if (uri != null) {
                long threadId = getThreadId(uri);
                Conversation.removeFromCache(threadId);
                MessagingNotification.updateNotification(context, threadId);
            }
        } else {
            processIntent(intent);
        }
    }

    /**
     * Handles a request to send the queued messages, or the result of sending one.
     */
    public void processIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE_SENT.equals(action) || ACTION_BEIDOU_MESSAGE_SENT.equals(action)) {
            handleMessageSent(intent);
        } else if (ACTION_SEND_MESSAGE.equals(action)) {
            sendQueuedMessages();
        } else if (ACTION_MARK_SEEN.equals(action)) {
            markAllSeen();
        } else {
            CspLog.i(TAG, "processIntent: nothing to do for " + action);
        }
    }

    /** Marks every received message as seen, as when their notifications are dismissed. */
    private void markAllSeen() {
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Sms.SEEN, 1);
        int sms = context.getContentResolver().update(Telephony.Sms.Inbox.CONTENT_URI, values,
                Telephony.Sms.SEEN + "=0", null);
        int mms = context.getContentResolver().update(Telephony.Mms.Inbox.CONTENT_URI, values,
                Telephony.Mms.SEEN + "=0", null);
        CspLog.i(TAG, "markAllSeen: " + sms + " text and " + mms + " multimedia messages");
    }

    /** The text of a received message as it is stored: form feeds become line breaks. */
    public static String formatMessageBody(String body) {
        if (body == null) {
            return null;
        }
        return body.replace('\f', '\n');
    }

    /**
     * Stores the message of an SMS_DELIVER intent in the inbox.
     *
     * @return the stored message, or null when the intent holds none
     */
    Uri storeReceivedMessage(Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0 || messages[0] == null) {
            CspLog.w(TAG, "storeReceivedMessage: no message in the intent");
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getDisplayMessageBody() != null) {
                body.append(message.getDisplayMessageBody());
            }
        }
        SmsMessage first = messages[0];
        String address = first.getDisplayOriginatingAddress();
        if (TextUtils.isEmpty(address)) {
            address = "unknown";
        }
        int subId = intent.getIntExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX,
                SubscriptionManager.getDefaultSmsSubscriptionId());
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, formatMessageBody(body.toString()));
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.DATE_SENT, first.getTimestampMillis());
        values.put(Telephony.Sms.PROTOCOL, first.getProtocolIdentifier());
        values.put(Telephony.Sms.READ, 0);
        values.put(Telephony.Sms.SEEN, 0);
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        values.put(Telephony.Sms.REPLY_PATH_PRESENT, first.isReplyPathPresent() ? 1 : 0);
        values.put(Telephony.Sms.SERVICE_CENTER, first.getServiceCenterAddress());
        values.put(Telephony.Sms.SUBSCRIPTION_ID, subId);
        values.put(Telephony.Sms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(context, address));
        Uri uri = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        CspLog.i(TAG, "storeReceivedMessage: " + uri);
        RemoteDiagnosisLog.getInstance().writeLog("received " + uri);
        String text = body.toString();
        if (RemoteDiagnosisHelper.containsRemoteVerifyText(context, text)) {
            RemoteDiagnosisHelper.sendRemoteDiagnosisBroadcast(context, text);
        }
        SmsAntiSniffingManager.handleSmsAntiSniffing(messages, MmsApp.getAvailableActivity() != null);
        if (uri != null && PreferenceUtils.isAdditionalServicesVoiceBroadcast(context)
                && PreferenceUtils.isMmsVoiceCast(context)) {
            VoiceBroadcastService.enqueueVoiceBroadcast(context,
                    new Intent().putExtra("msg_address", address).putExtra("msg_body", text));
        }
        return uri;
    }

    private long getThreadId(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {Telephony.Sms.THREAD_ID},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return 0;
    }

    /**
     * Sends every queued message, oldest first.
     */
    public synchronized void sendQueuedMessages() {
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, QUEUED_PROJECTION,
                Telephony.Sms.TYPE + "=" + Telephony.Sms.MESSAGE_TYPE_QUEUED, null, Telephony.Sms.DATE + " ASC")) {
            if (cursor != null && cursor.getCount() > 1) {
                // A mass message: the device is kept awake while the screen is off until all are sent.
                MassSmsWakeLockManager manager = MassSmsWakeLockManager.getInstance();
                manager.registerReceivers();
                manager.setWakeOnScreenOff(true);
            }
            while (cursor != null && cursor.moveToNext()) {
                Uri uri = Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, Long.toString(cursor.getLong(0)));
                sendMessage(uri, cursor.getString(2), cursor.getString(3), cursor.getInt(4));
            }
        }
    }

    private void sendMessage(Uri uri, String address, String body, int subId) {
        moveToFolder(uri, Telephony.Sms.MESSAGE_TYPE_OUTBOX, 0);
        SmsManager manager = SubscriptionManager.isValidSubscriptionId(subId)
                ? SmsManager.getSmsManagerForSubscriptionId(subId) : SmsManager.getDefault();
        ArrayList<String> parts = manager.divideMessage(body == null ? "" : body);
        ArrayList<PendingIntent> sentIntents = new ArrayList<>(parts.size());
        for (int i = 0; i < parts.size(); i++) {
            Intent sent = new Intent(ACTION_MESSAGE_SENT, uri, context, SmsReceiver.class);
            sent.putExtra(EXTRA_LAST_PART, i == parts.size() - 1);
            sentIntents.add(PendingIntent.getBroadcast(context, REQUEST_CODE.incrementAndGet(), sent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        try {
            manager.sendMultipartTextMessage(address, null, parts, sentIntents, null);
            CspLog.i(TAG, "sendMessage: " + uri + " handed over in " + parts.size() + " parts");
            RemoteDiagnosisLog.getInstance().writeLog("sent " + uri + " in " + parts.size() + " parts");
        } catch (IllegalArgumentException e) {
            CspLog.e(TAG, "sendMessage: cannot send " + uri, e);
            moveToFolder(uri, Telephony.Sms.MESSAGE_TYPE_FAILED, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
            MessagingNotification.updateSendFailedNotification(context, getThreadId(uri));
            releaseWakeLockWhenIdle();
        }
    }

    /**
     * A part was sent, or failed: the message moves to the sent box when its last part is sent,
     * and to the failed box when a part fails.
     */
    private void handleMessageSent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            CspLog.w(TAG, "handleMessageSent: no message");
            return;
        }
        int result = intent.getIntExtra(EXTRA_RESULT, Activity.RESULT_OK);
        if (result == Activity.RESULT_OK) {
            if (intent.getBooleanExtra(EXTRA_LAST_PART, true)) {
                moveToFolder(uri, Telephony.Sms.MESSAGE_TYPE_SENT, 0);
            }
        } else {
            CspLog.w(TAG, "handleMessageSent: " + uri + " failed with " + result);
            moveToFolder(uri, Telephony.Sms.MESSAGE_TYPE_FAILED, intent.getIntExtra(EXTRA_ERROR_CODE, result));
            MessagingNotification.updateSendFailedNotification(context, getThreadId(uri));
        }
        releaseWakeLockWhenIdle();
    }

    /** Once no message is queued or being sent, the mass-sending wake lock and its receivers go. */
    private void releaseWakeLockWhenIdle() {
        if (countOutgoing() == 0) {
            MassSmsWakeLockManager manager = MassSmsWakeLockManager.getInstance();
            manager.setWakeOnScreenOff(false);
            manager.releaseWakeLock();
            manager.unregisterReceivers();
        }
    }

    /** The messages queued or being sent. */
    private int countOutgoing() {
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[] {Telephony.Sms._ID},
                Telephony.Sms.TYPE + " IN (" + Telephony.Sms.MESSAGE_TYPE_QUEUED + "," + Telephony.Sms.MESSAGE_TYPE_OUTBOX + ")",
                null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private void moveToFolder(Uri uri, int folder, int errorCode) {
        ContentValues values = new ContentValues(2);
        values.put(Telephony.Sms.TYPE, folder);
        if (folder == Telephony.Sms.MESSAGE_TYPE_FAILED) {
            values.put(Telephony.Sms.ERROR_CODE, errorCode);
        }
        boolean sent = folder == Telephony.Sms.MESSAGE_TYPE_SENT;
        context.getContentResolver().update(uri, values, sent ? Telephony.Sms.TYPE + "<>?" : null,
                sent ? new String[] {String.valueOf(Telephony.Sms.MESSAGE_TYPE_FAILED)} : null);
    }
}
