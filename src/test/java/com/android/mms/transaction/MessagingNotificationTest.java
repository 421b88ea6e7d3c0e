package com.android.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.ui.NotificationDeleteDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class MessagingNotificationTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.installProviders();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    /** Stores a new unseen message from the address, as a delivered one is stored. */
    private int receive(String address, String body) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        values.put(Telephony.Sms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(app, address));
        Uri uri = app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        return Integer.parseInt(uri.getLastPathSegment());
    }

    private int count(int id) {
        try (Cursor cursor = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "_id=" + id, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Each conversation with a new message is notified under its message, summed up under the
     * new-message id; the delete action of a notification deletes its message and takes it away.
     */
    @Test
    public void deleteActionOfANotificationDeletesItsMessage() throws Exception {
        int first = receive("5551000", "first");
        int second = receive("5552000", "second");
        MessagingNotification.updateNotification(app, -2L);
        assertNotNull(notifications.getNotification(first));
        assertNotNull(notifications.getNotification(MessagingNotification.NEW_MESSAGE_NOTIFICATION_ID));

        Notification notification = notifications.getNotification(second);
        Intent delete = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationDeleteDialogActivity.class, delete).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && count(second) > 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(0, count(second));
        assertEquals(1, count(first));
        assertNull(notifications.getNotification(second));
    }

    /** Opening a conversation from its notification marks its messages seen, so none is left to notify. */
    @Test
    public void openingFromTheNotificationTakesItAway() {
        int id = receive("5553000", "hello");
        MessagingNotification.updateNotification(app, -2L);
        Intent open = shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();

        NotificationIntents.getInstance().handleIntent(app, open);

        assertNull(notifications.getNotification(id));
        assertNull(notifications.getNotification(MessagingNotification.NEW_MESSAGE_NOTIFICATION_ID));
    }

    /**
     * A notification the user swiped away comes back when another conversation gets a new
     * message, but silent in its group; only the new conversation's notification alerts.
     */
    @Test
    public void aSwipedNotificationPostedAgainDoesNotAlert() {
        int swiped = receive("5554000", "old");
        MessagingNotification.updateNotification(app, -2L);
        app.getSystemService(NotificationManager.class).cancel(swiped);
        int fresh = receive("5555000", "new");

        MessagingNotification.updateNotification(app, Telephony.Threads.getOrCreateThreadId(app, "5555000"));

        assertEquals(Notification.GROUP_ALERT_SUMMARY, notifications.getNotification(swiped).getGroupAlertBehavior());
        assertEquals(Notification.GROUP_ALERT_ALL, notifications.getNotification(fresh).getGroupAlertBehavior());
    }
}
