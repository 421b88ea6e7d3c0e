package com.android.mms.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;

/**
 * Sends a text message to one or more recipients: it is queued in the provider, one copy per
 * recipient, and the queue is then sent.
 */
public class SmsSender {
    private static final String TAG = "SmsSender";

    private final Context context;
    private final String[] dests;
    private final String body;
    private final long timestamp;
    private final int subId;

    /**
     * @param timestamp when the message was written, or 0 for now
     */
    public SmsSender(Context context, String[] dests, String body, long timestamp, int subId) {
        this.context = context;
        this.dests = dests;
        this.body = body;
        this.timestamp = timestamp;
        this.subId = subId;
    }

    /**
     * Queues the message in the thread and sends it.
     *
     * @throws MmsException when there is no recipient or nothing to send, or it cannot be queued
     */
    public boolean send(long threadId) throws MmsException {
        queue(threadId);
        TransactionManager.getInstance(context).sendQueuedMessages();
        return true;
    }

    /**
     * Queues one copy of the message per recipient, to be sent later.
     */
    public void queue(long threadId) throws MmsException {
        if (dests == null || dests.length == 0 || TextUtils.isEmpty(body)) {
            throw new MmsException("nothing to send");
        }
        long date = timestamp > 0 ? timestamp : System.currentTimeMillis();
        for (String dest : dests) {
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.ADDRESS, dest);
            values.put(Telephony.Sms.BODY, body);
            values.put(Telephony.Sms.DATE, date);
            values.put(Telephony.Sms.READ, 1);
            values.put(Telephony.Sms.SEEN, 1);
            values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_QUEUED);
            values.put(Telephony.Sms.SUBSCRIPTION_ID, subId);
            values.put(Telephony.Sms.THREAD_ID, threadId > 0 && dests.length == 1
                    ? threadId : Telephony.Threads.getOrCreateThreadId(context, dest));
            Uri uri = context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
            if (uri == null) {
                throw new MmsException("the message to " + dest.length() + " digits cannot be queued");
            }
            CspLog.i(TAG, "queued " + uri);
        }
    }
}
