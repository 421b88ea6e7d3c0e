package com.android.mms.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.MmsConfig;
import com.android.mms.data.Conversation;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.DeliveryInd;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.hihonor.cspcommon.CspLog;

import java.nio.charset.StandardCharsets;

/**
 * Handles the multimedia messages that Android hands the app: a notification of a new message is
 * stored in the inbox and shown, a delivery report updates the sent message; and sends the
 * multimedia messages waiting in the outbox.
 */
public class SmsTransactionUtils {
    private static final String TAG = "SmsTransactionUtils";
    private static SmsTransactionUtils sInstance;

    private final Context context;

    private SmsTransactionUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SmsTransactionUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmsTransactionUtils(context);
        }
        return sInstance;
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(intent.getAction())) {
            handlePush(intent.getByteArrayExtra("data"));
        } else if (MmsSendTransaction.ACTION_MMS_SENT.equals(intent.getAction())) {
            handleSent(intent);
        }
    }

    private void handlePush(byte[] data) {
        if (data == null) {
            CspLog.w(TAG, "handlePush: no pdu");
            return;
        }
        GenericPdu pdu = new PduParser(data, true).parse();
        if (pdu == null) {
            CspLog.w(TAG, "handlePush: the pdu cannot be read");
            return;
        }
        try {
            PduPersister persister = PduPersister.getPduPersister(context);
            if (pdu instanceof NotificationInd) {
                Uri uri = persister.persist(pdu, Telephony.Mms.Inbox.CONTENT_URI, true,
                        MmsConfig.getGroupMmsEnabled(), null);
                long threadId = getThreadId(uri);
                Conversation.removeFromCache(threadId);
                MessagingNotification.updateNotification(context, threadId);
                CspLog.i(TAG, "handlePush: stored " + uri);
            } else if (pdu instanceof DeliveryInd) {
                DeliveryInd ind = (DeliveryInd) pdu;
                ContentValues values = new ContentValues(1);
                values.put(Telephony.Mms.STATUS, ind.getStatus());
                int updated = context.getContentResolver().update(Telephony.Mms.CONTENT_URI, values,
                        Telephony.Mms.MESSAGE_ID + "=?",
                        new String[] {new String(ind.getMessageId(), StandardCharsets.ISO_8859_1)});
                CspLog.i(TAG, "handlePush: delivery report for " + updated + " messages");
            } else {
                CspLog.i(TAG, "handlePush: message type " + pdu.getMessageType() + " ignored");
            }
        } catch (MmsException e) {
            CspLog.e(TAG, "handlePush: cannot store the message", e);
        }
    }

    private long getThreadId(Uri uri) {
        if (uri == null) {
            return 0;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {Telephony.Mms.THREAD_ID},
                null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    private void handleSent(Intent intent) {
        Uri uri = intent.getData();
        int result = intent.getIntExtra(TransactionManager.EXTRA_RESULT, android.app.Activity.RESULT_OK);
        if (uri == null) {
            return;
        }
        try {
            if (result == android.app.Activity.RESULT_OK) {
                PduPersister.getPduPersister(context).move(uri, Telephony.Mms.Sent.CONTENT_URI);
            } else {
                ContentValues values = new ContentValues(1);
                values.put(Telephony.Mms.RESPONSE_STATUS, PduHeaders.RESPONSE_STATUS_ERROR_TRANSIENT_FAILURE);
                context.getContentResolver().update(uri, values, null, null);
                MessagingNotification.updateSendFailedNotification(context, getThreadId(uri));
            }
        } catch (MmsException e) {
            CspLog.e(TAG, "handleSent: cannot move " + uri, e);
        }
    }

    /**
     * Sends the multimedia messages that wait in the outbox, such as those held back so that
     * their sending could be cancelled.
     */
    public static void sendAsSms(Context context) {
        try (Cursor cursor = context.getContentResolver().query(Telephony.Mms.Outbox.CONTENT_URI,
                new String[] {Telephony.Mms._ID, Telephony.Mms.THREAD_ID, Telephony.Mms.MESSAGE_SIZE,
                    Telephony.Mms.SUBSCRIPTION_ID}, null, null, Telephony.Mms.DATE + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                Uri uri = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, Long.toString(cursor.getLong(0)));
                new MmsSendTransaction(context, uri, cursor.getLong(2), cursor.getInt(3)).send(cursor.getLong(1));
            }
        }
    }
}
