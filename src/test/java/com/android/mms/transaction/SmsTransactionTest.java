package com.android.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.android.internal.telephony.GsmAlphabet;
import com.hihonor.mms.service.MmsPushService;
import com.hihonor.mms.service.SmsDeliverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class SmsTransactionTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The wake-lock manager is a process-wide singleton; each test starts from a fresh one bound to
        // this test's application.
        ReflectionHelpers.setStaticField(MassSmsWakeLockManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        Host.installProviders();
        Host.installSmsService();
    }

    private int boxOf(String address) {
        try (Cursor cursor = app.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[] {Telephony.Sms.TYPE}, "address=?", new String[] {address}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }

    private Intent sentIntentOf(ShadowSmsManager.TextMultipartParams params, int result) {
        Intent sent = shadowOf(params.getSentIntents().get(params.getSentIntents().size() - 1)).getSavedIntent();
        sent.putExtra(TransactionManager.EXTRA_RESULT, result);
        return sent;
    }

    /** A text the phone could not send goes to the failed box and is notified. */
    @Test
    public void failedTextIsStoredAsFailedAndNotified() throws Exception {
        new SmsSender(app, new String[] {"5550000"}, "no signal", 0L, -1).send(0L);
        ShadowSmsManager.TextMultipartParams params =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();

        new SmsReceiver().onReceive(app, sentIntentOf(params, SmsManager.RESULT_ERROR_NO_SERVICE));
        assertEquals(Telephony.Sms.MESSAGE_TYPE_FAILED, boxOf("5550000"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(manager).getNotification(MessagingNotification.MESSAGE_FAILED_NOTIFICATION_ID));
    }

    /** A long text whose first part could not be sent stays failed when its last part is sent. */
    @Test
    public void textWithAFailedPartStaysFailed() throws Exception {
        new SmsSender(app, new String[] {"5553333"}, "part ".repeat(80), 0L, -1).send(0L);
        ShadowSmsManager.TextMultipartParams params =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertTrue(params.getSentIntents().size() > 1);
        Intent first = shadowOf(params.getSentIntents().get(0)).getSavedIntent();
        first.putExtra(TransactionManager.EXTRA_RESULT, SmsManager.RESULT_ERROR_NO_SERVICE);

        new SmsReceiver().onReceive(app, first);
        new SmsReceiver().onReceive(app, sentIntentOf(params, Activity.RESULT_OK));
        assertEquals(Telephony.Sms.MESSAGE_TYPE_FAILED, boxOf("5553333"));
    }

    /**
     * While a mass message goes out, a screen turned off keeps the device awake, with an alarm
     * that ends it; the last message sent lets it sleep again.
     */
    @Test
    public void massMessageKeepsTheDeviceAwakeUntilAllAreSent() throws Exception {
        new SmsSender(app, new String[] {"5551111", "5552222"}, "to all", 0L, -1).send(0L);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertNotNull(shadowOf(app.getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm());

        ShadowSmsManager shadow = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextMultipartParams last = shadow.getLastSentMultipartTextMessageParams();
        for (String address : new String[] {"5551111", "5552222"}) {
            try (Cursor cursor = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[] {"_id"},
                    "address=?", new String[] {address}, null)) {
                assertTrue(cursor.moveToFirst());
                Intent sent = new Intent(TransactionManager.ACTION_MESSAGE_SENT,
                        android.net.Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, cursor.getString(0)));
                sent.putExtra(TransactionManager.EXTRA_RESULT, Activity.RESULT_OK);
                new SmsReceiver().onReceive(app, sent);
            }
        }
        assertEquals("5552222", last.getDestinationAddress());
        assertTrue(!lock.isHeld());
    }

    /** An SMS-DELIVER pdu (3GPP) from the address with the text, packed in GSM 7-bit. */
    public static byte[] deliverPdu(String address, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(address.length());
        pdu.write(0x81);
        String digits = address.length() % 2 == 1 ? address + "F" : address;
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[] {0x42, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        return pdu.toByteArray();
    }

    /** A text Android delivers is stored in the inbox and notified with its sender. */
    @Test
    public void deliveredTextIsStoredAndNotified() throws Exception {
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        deliver.putExtra("pdus", new Object[] {deliverPdu("5557777", "see you")});
        deliver.putExtra("format", "3gpp");
        new SmsReceiver().onReceive(app, deliver);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmsDeliverService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SmsDeliverService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        int id;
        try (Cursor cursor = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[] {Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms._ID}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("5557777", cursor.getString(0));
            assertEquals("see you", cursor.getString(1));
            id = cursor.getInt(2);
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(id);
        assertEquals("see you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shadowOf(manager).getNotification(MessagingNotification.NEW_MESSAGE_NOTIFICATION_ID));
    }

    /** A multimedia message notification (m-notification-ind) from the address, as WAP push data. */
    private static byte[] notificationInd(String from) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {(byte) 0x8C, (byte) 0x82});
        pdu.write(0x98);
        pdu.write("T1\0".getBytes(StandardCharsets.US_ASCII));
        pdu.write(new byte[] {(byte) 0x8D, (byte) 0x92});
        byte[] address = (from + "/TYPE=PLMN\0").getBytes(StandardCharsets.US_ASCII);
        pdu.write(0x89);
        pdu.write(address.length + 1);
        pdu.write(0x80);
        pdu.write(address);
        pdu.write(new byte[] {(byte) 0x8A, (byte) 0x80});
        pdu.write(new byte[] {(byte) 0x8E, 0x02, 0x03, (byte) 0xE8});
        pdu.write(new byte[] {(byte) 0x88, 0x03, (byte) 0x81, 0x01, 0x78});
        pdu.write(0x83);
        pdu.write("http://mmsc/1\0".getBytes(StandardCharsets.US_ASCII));
        return pdu.toByteArray();
    }

    /** A multimedia message Android pushes is stored in the inbox and notified. */
    @Test
    public void pushedMultimediaMessageIsStoredAndNotified() throws Exception {
        Intent push = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION);
        push.setType("application/vnd.wap.mms-message");
        push.putExtra("data", notificationInd("5558888"));
        new SmsReceiver().onReceive(app, push);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MmsPushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MmsPushService.class, started).create().startCommand(0, 1);

        int id;
        try (Cursor cursor = app.getContentResolver().query(Telephony.Mms.Inbox.CONTENT_URI,
                new String[] {Telephony.Mms._ID}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            id = cursor.getInt(0);
        }
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        assertEquals("5558888", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
