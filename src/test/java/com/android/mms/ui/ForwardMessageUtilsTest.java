package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Collections;

import model.Slideshow;
import start.Host;
import start.StartApp;

/** Job 6 from the start: a message selected in a conversation is forwarded to another conversation picked for it. */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessageUtilsTest {

    /** Opens the conversation of the row that reads as given, from the start. */
    private static Activity openConversation(String row) {
        Activity list = StartApp.launch().get();
        ConversationListTest.firstConversation(list);
        ConversationListTest.rowOf(list, row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return compose;
    }

    /** Forwards what is selected to the conversation with the address, picked and confirmed; the text sent. */
    private static String forwardTo(Activity compose, String address) {
        assertTrue(shadowOf(compose).clickMenuItem(ComposeMessageFragment.MENU_ID_FORWARD));
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(ConversationSelectionActivity.class.getName(), pick.getComponent().getClassName());

        Activity selection = Robolectric.buildActivity(ConversationSelectionActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ConversationListTest.rowOf(selection, address).performClick();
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
        assertEquals(address, sent.getDestinationAddress());
        return String.join("", sent.getParts());
    }

    @Test
    public void selectedMessageIsSentToThePickedConversation() throws Exception {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "The code is 4711");
        ConversationListTest.receiveSms("+15557654321", "Lunch tomorrow?");
        Activity compose = openConversation("+15551234567");

        RecyclerView history = compose.findViewById(R.id.history);
        assertTrue(history.getChildAt(0).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The forwarded text names where it comes from.
        assertEquals("+15551234567\nThe code is 4711", forwardTo(compose, "+15557654321"));
    }

    /** "Select all" of a message's floating menu selects every message; they go under their conversation's name. */
    @Test
    public void allMessagesGoUnderTheirConversationsName() throws Exception {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "The code is 4711");
        ConversationListTest.receiveSms("+15551234567", "It expires at noon");
        ConversationListTest.receiveSms("+15557654321", "Lunch tomorrow?");
        Activity compose = openConversation("+15551234567 (2)");

        RecyclerView history = compose.findViewById(R.id.history);
        assertTrue(history.getChildAt(0).performLongClick());
        ComposeMessageFragment fragment = (ComposeMessageFragment) ((ComposeMessageActivity) compose).mFragment;
        assertTrue(fragment.mActionMode.getMenu().performIdentifierAction(ComposeMessageFragment.MENU_ID_SELECT_ALL, 0));
        shadowOf(Looper.getMainLooper()).idle();

        String sent = forwardTo(compose, "+15557654321");
        assertTrue(sent, sent.startsWith("From +15551234567:\n+15551234567 "));
        assertTrue(sent, sent.contains("The code is 4711\n\n+15551234567 ") && sent.endsWith("It expires at noon"));
    }

    /** A text forwarded as a multimedia message goes out with its text. */
    @Test
    public void textForwardedAsMultimediaMessageKeepsItsText() throws Exception {
        Host.installProviders();
        ForwardMessageUtils.forwardByMessage(RuntimeEnvironment.getApplication(), -1, "The code is 4711", null, null,
                null, Collections.singletonList("5551234"), 0L, -1, false, true);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Telephony.Mms.CONTENT_URI,
                new String[] {Telephony.Mms._ID}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            Uri message = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, cursor.getString(0));
            Slideshow show = Slideshow.createFromMessageUri(RuntimeEnvironment.getApplication(), message);
            assertEquals("The code is 4711", show.get(0).getTextModel().getText());
        }
    }
}
