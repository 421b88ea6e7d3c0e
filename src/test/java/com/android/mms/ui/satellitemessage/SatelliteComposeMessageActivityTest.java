package com.android.mms.ui.satellitemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.time.Duration;

import start.Host;
import start.StartApp;

/**
 * A Beidou satellite message: the compose screen asks the satellite app to switch the satellite link
 * on, and once it is on, keeps the message in the satellite outbox and sends it through the link, which
 * reports it sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h860dp-port-xhdpi")
public class SatelliteComposeMessageActivityTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the satellite compose screen for a new message to 5551234 and taps send on the text. */
    private static Activity composeAndSend(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Host.installProviders();
        Host.installSmsService();
        Settings.Global.putString(resolver, "hn_support_beidou_msg_type", "1");
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0)
                        .setNumber("5550000").buildSubscriptionInfo());

        Intent intent = SatelliteComposeMessageActivity.createIntent(context, 0).putExtra("address", "5551234");
        Activity compose = Robolectric.buildActivity(SatelliteComposeMessageActivity.class, intent).setup().get();
        idle();
        EditText editor = compose.findViewById(R.id.embedded_text_editor);
        editor.setText("Safe at base camp");
        idle();
        compose.findViewById(R.id.button_singlesim_model_parent).performClick();
        idle();
        return compose;
    }

    @Test
    public void messageGoesOutThroughSatelliteLinkOnceItIsOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Activity compose = composeAndSend(context);
        // The first satellite message asks the user to agree.
        AlertDialog tips = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent link = shadowOf(compose).getNextStartedActivity();
        assertNotNull(link);
        assertEquals("com.hihonor.satellite.MainActivity", link.getComponent().getClassName());
        // The satellite app switches the link on.
        Settings.Global.putInt(resolver, "satellite_mode_enabled", 1);
        idle();

        ShadowSmsManager.TextSmsParams sent = shadowOf(
                context.getSystemService(SmsManager.class).createForSubscriptionId(3)).getLastSentTextMessageParams();
        assertNotNull(sent);
        assertEquals("5551234", sent.getDestinationAddress());
        assertTrue(sent.getText().contains("Safe at base camp"));
        try (Cursor outbox = resolver.query(SatelliteUris.outbox, new String[] {"address", "body"}, null, null, null)) {
            assertEquals(1, outbox.getCount());
            assertTrue(outbox.moveToFirst());
            assertEquals("5551234", outbox.getString(0));
            assertEquals("Safe at base camp", outbox.getString(1));
        }

        // The link reports the message sent: it moves from the outbox to the sent messages.
        sent.getSentIntent().send(context, Activity.RESULT_OK, new Intent());
        for (int i = 0; i < 40 && type(resolver) != Telephony.Sms.MESSAGE_TYPE_SENT; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, type(resolver));

        // The satellite list opens the thread, whose screen shows the message.
        SatelliteMessageList.startMessageList(context, 5);
        Intent listIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SatelliteMessageList.class.getName(), listIntent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(SatelliteMessageList.class, listIntent).setup().get();
        View row = waitFor(list, "5551234");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SatelliteComposeMessageActivity.class.getName(), open.getComponent().getClassName());
        Activity thread = Robolectric.buildActivity(SatelliteComposeMessageActivity.class, open).setup().get();
        waitFor(thread, "Safe at base camp");
    }

    @Test
    public void refusedFirstSendTipsSendNothingAndAskAgain() {
        Context context = RuntimeEnvironment.getApplication();
        Activity compose = composeAndSend(context);
        AlertDialog tips = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        tips.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(compose).getNextStartedActivity());
        try (Cursor outbox = context.getContentResolver().query(SatelliteUris.outbox, null, null, null, null)) {
            assertEquals(0, outbox.getCount());
        }

        ShadowAlertDialog.reset();
        compose.findViewById(R.id.button_singlesim_model_parent).performClick();
        idle();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /**
     * In a right-to-left language a sent text is blue: the row that showed the message while it was
     * being sent, taken again for a message received, shows the received text in the received colour.
     */
    @Test
    @Config(qualifiers = "ar-ldrtl-w400dp-h860dp-port-xhdpi")
    public void aReceivedMessageInTheRowOfASendingOneHasTheReceivedTextColour() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        composeAndSend(context);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Settings.Global.putInt(resolver, "satellite_mode_enabled", 1);
        idle();
        long threadId;
        try (Cursor outbox = resolver.query(SatelliteUris.outbox, new String[] {"thread_id"}, null, null, null)) {
            assertTrue(outbox.moveToFirst());
            threadId = outbox.getLong(0);
        }
        Activity thread = Robolectric.buildActivity(SatelliteComposeMessageActivity.class,
                SatelliteComposeMessageActivity.createIntent(context, threadId)).setup().get();
        waitFor(thread, "Safe at base camp");

        ShadowSmsManager.TextSmsParams sent = shadowOf(
                context.getSystemService(SmsManager.class).createForSubscriptionId(3)).getLastSentTextMessageParams();
        sent.getSentIntent().send(context, Activity.RESULT_OK, new Intent());
        for (int i = 0; i < 40 && type(resolver) != Telephony.Sms.MESSAGE_TYPE_SENT; i++) {
            idle();
            Thread.sleep(50);
        }
        ContentValues received = new ContentValues();
        received.put("thread_id", threadId);
        received.put("address", "5551234");
        received.put("body", "Come quick");
        received.put("date", System.currentTimeMillis() + 60000);
        resolver.insert(SatelliteUris.inbox, received);
        View row = null;
        for (int i = 0; i < 40 && row == null; i++) {
            idle();
            row = StartApp.find(thread.getWindow().getDecorView(), "Come quick");
        }
        assertNotNull(row);
        assertEquals(context.getColor(R.color.text_color_primary), ((TextView) row).getCurrentTextColor());
    }

    private static int type(ContentResolver resolver) {
        try (Cursor message = resolver.query(SatelliteUris.messages, new String[] {"type"}, "body = ?",
                new String[] {"Safe at base camp"}, null)) {
            return message.moveToFirst() ? message.getInt(0) : -1;
        }
    }
}
