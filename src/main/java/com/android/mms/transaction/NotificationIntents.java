package com.android.mms.transaction;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import com.android.mms.MmsApp;
import com.android.mms.ui.ConversationList;

import safe.util.SafeInterfaceUtils;

/**
 * The intents of the app's notifications: what opening one does, and what dismissing one does.
 */
public class NotificationIntents {
    private static final NotificationIntents INSTANCE = new NotificationIntents();

    public static NotificationIntents getInstance() {
        return INSTANCE;
    }

    /** Whether the user lets the app show notifications. */
    public boolean isEnabled() {
        NotificationManager manager = MmsApp.getApplication().getSystemService(NotificationManager.class);
        return manager != null && manager.areNotificationsEnabled();
    }

    /** Opens the conversation list. */
    public static PendingIntent getDefaultIntent(Context context) {
        Intent intent = new Intent(context, ConversationList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Marks the new messages as seen, so that they are not notified again. */
    public static PendingIntent getDeleteIntent(Context context) {
        Intent intent = new Intent(TransactionManager.ACTION_MARK_SEEN, null, context, SmsReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Handles the intent a conversation was opened with: opened from a message notification, the
     * conversation's new messages are marked seen and the notifications are updated.
     */
    public void handleIntent(Context context, Intent intent) {
        if (context == null || !SafeInterfaceUtils.getIntentBooleanExtra(intent, "fromNotification", false)) {
            return;
        }
        long threadId = SafeInterfaceUtils.getIntentLongExtra(intent, "thread_id", 0L);
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Sms.SEEN, 1);
        String where = Telephony.Sms.SEEN + "=0" + (threadId > 0 ? " AND " + Telephony.Sms.THREAD_ID + "=?" : "");
        String[] args = threadId > 0 ? new String[] {Long.toString(threadId)} : null;
        ContentResolver resolver = context.getContentResolver();
        resolver.update(Telephony.Sms.Inbox.CONTENT_URI, values, where, args);
        resolver.update(Telephony.Mms.Inbox.CONTENT_URI, values, where, args);
        MessagingNotification.updateNotification(context, -2L, true);
    }
}
