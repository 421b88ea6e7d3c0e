package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import start.Host;
import start.StartApp;

/** Job 6 from the start: a message selected in a conversation is forwarded to another conversation picked for it. */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessageUtilsTest {

    @Test
    public void selectedMessageIsSentToThePickedConversation() throws Exception {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "The code is 4711");
        ConversationListTest.receiveSms("+15557654321", "Lunch tomorrow?");
        Activity list = StartApp.launch().get();
        ConversationListTest.rowOf(list, "+15551234567").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView history = compose.findViewById(R.id.history);
        assertTrue(history.getChildAt(0).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(compose).clickMenuItem(ComposeMessageFragment.MENU_ID_FORWARD));
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(ConversationSelectionActivity.class.getName(), pick.getComponent().getClassName());

        Activity selection = Robolectric.buildActivity(ConversationSelectionActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ConversationListTest.rowOf(selection, "+15557654321").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());

        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals("+15557654321", sent.getDestinationAddress());
        // The forwarded text names where it comes from.
        assertEquals("+15551234567\nThe code is 4711", String.join("", sent.getParts()));
    }
}
