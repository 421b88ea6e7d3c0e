package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.time.Duration;

import start.Host;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageActivityTest {
    /** Taps the first conversation of the list and opens the screen it asks for. */
    public static Activity openFirstConversation() {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "See you at noon");
        return openTappedConversation();
    }

    /** Starts the app, taps the first conversation of its list and opens the screen it asks for. */
    public static Activity openTappedConversation() {
        Activity list = StartApp.launch().get();
        ConversationListTest.firstConversation(list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), open.getComponent().getClassName());
        Activity compose = Robolectric.buildActivity(ComposeMessageActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return compose;
    }

    /** Runs the screen's clock on (its list queries again a moment after a change) until the text shows, or no longer shows. */
    public static boolean waitUntilShown(Activity activity, String text, boolean shown) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            if ((StartApp.find(activity.getWindow().getDecorView(), text) != null) == shown) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void aTappedConversationShowsItsMessages() {
        Activity compose = openFirstConversation();

        RecyclerView history = compose.findViewById(R.id.history);
        MessageListItem message = (MessageListItem) history.getChildAt(0);
        TextView body = message.findViewById(R.id.text_view);
        assertEquals("See you at noon", body.getText().toString());
    }

    /**
     * A message pressed long is dragged out as its text; a text dropped on the page from another app's
     * window joins the message being written.
     */
    @Test
    public void messagesDragOutAndTextsDropIn() {
        Activity compose = openFirstConversation();

        RecyclerView history = compose.findViewById(R.id.history);
        history.getChildAt(0).performLongClick();
        ClipData dragged = ShadowWindowManagerGlobal.getLastDragClipData();
        assertEquals("See you at noon", dragged.getItemAt(0).getText().toString());

        EditText editor = compose.findViewById(R.id.embedded_text_editor);
        editor.setText("Fine, ");
        ClipData dropped = new ClipData(new ClipDescription("text", new String[] {"text/plain"}),
                new ClipData.Item("bring the keys"));
        View page = compose.findViewById(R.id.mms_compose_message_view);
        page.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0f, 0f, 0f, 0f, 0, null,
                dropped.getDescription(), null, null, null, false));
        assertTrue(page.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 10f, 10f, 0f, 0f, 0, null,
                dropped.getDescription(), dropped, null, null, false)));
        assertEquals("Fine, bring the keys", editor.getText().toString());
    }

    @Test
    public void aSentReplyGoesToSmsManagerAndIsStoredAsSent() throws Exception {
        Activity compose = openFirstConversation();

        EditText editor = compose.findViewById(R.id.embedded_text_editor);
        editor.setText("On my way");
        shadowOf(Looper.getMainLooper()).idle();
        compose.findViewById(R.id.button_singlesim_model_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+15551234567", sent.getDestinationAddress());
        assertEquals("On my way", String.join("", sent.getParts()));
        assertTrue(waitUntilShown(compose, "Sending", true));
        // The radio reports the message sent: the open conversation stops showing it as sending.
        for (PendingIntent intent : sent.getSentIntents()) {
            intent.send(compose, Activity.RESULT_OK, null);
        }
        assertTrue(waitUntilShown(compose, "Sending", false));
        try (Cursor row = compose.getContentResolver().query(Uri.parse("content://sms"),
                new String[] {"type"}, "body = ?", new String[] {"On my way"}, null)) {
            row.moveToFirst();
            assertEquals(2, row.getInt(0));
        }
    }

    @Test
    public void aMessageArrivingShowsInTheOpenConversation() throws Exception {
        Activity compose = openFirstConversation();

        ConversationListTest.receiveSms("+15551234567", "Running ten minutes late");
        assertTrue(waitUntilShown(compose, "Running ten minutes late", true));
    }

    /** The smiley panel opens with a height, and the emoji tapped goes into the editor as itself. */
    @Test
    public void aTappedEmojiGoesInAsItself() throws Exception {
        Activity compose = openFirstConversation();

        compose.findViewById(R.id.add_emojis).performClick();
        assertTrue(compose.findViewById(R.id.smiley_grid_view).getLayoutParams().height > 0);
        GridView grid = (GridView) AttachPictureTest.waitFor(compose, "emojis",
                v -> v instanceof GridView && ((GridView) v).getCount() > 0);
        String emoji = ((EmojiAdapter.EmojiItem) grid.getItemAtPosition(0)).getText();
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        EditText editor = compose.findViewById(R.id.embedded_text_editor);
        assertEquals(emoji, editor.getText().toString());
    }

    /** A long text shows the full screen editor's button; the text written there comes back. */
    @Test
    public void theFullScreenEditorTakesTheTextAndGivesItBack() throws Exception {
        Activity compose = openFirstConversation();

        EditText editor = compose.findViewById(R.id.embedded_text_editor);
        editor.setText("1\n2\n3\n4\n5\n6");
        shadowOf(Looper.getMainLooper()).idle();
        View icon = compose.findViewById(R.id.full_screen_editor_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        ShadowActivity.IntentForResult open = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(MessageFullScreenActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("1\n2\n3\n4\n5\n6", open.intent.getStringExtra("smsData"));

        Activity fullScreen = Robolectric.buildActivity(MessageFullScreenActivity.class, open.intent).setup().get();
        EditText fullEditor = fullScreen.findViewById(R.id.full_screen_editor);
        fullEditor.setText("Written in full");
        fullScreen.onBackPressed();
        shadowOf(compose).receiveResult(open.intent, shadowOf(fullScreen).getResultCode(),
                shadowOf(fullScreen).getResultIntent());
        assertEquals("Written in full", editor.getText().toString());
    }

    /** The common phrases open from the files chooser; the phrase picked goes into the editor. */
    @Test
    public void aPickedCommonPhraseGoesIntoTheEditor() throws Exception {
        Activity compose = openFirstConversation();

        compose.findViewById(R.id.add_attach).performClick();
        String fileTab = compose.getString(R.string.attach_file);
        AttachPictureTest.waitFor(compose, "file tab",
                v -> fileTab.contentEquals(String.valueOf(v.getContentDescription()))).performClick();
        StartApp.waitFor(compose, compose.getString(R.string.common_phrase_title)).performClick();
        ShadowActivity.IntentForResult open = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(CommonPhrase.class.getName(), open.intent.getComponent().getClassName());

        Activity phrases = Robolectric.buildActivity(CommonPhrase.class, open.intent).setup().get();
        String phrase = compose.getResources().getTextArray(R.array.common_phrases)[1].toString();
        // The row of the phrase is what takes the tap.
        ((View) StartApp.waitFor(phrases, phrase).getParent()).performClick();
        shadowOf(compose).receiveResult(open.intent, shadowOf(phrases).getResultCode(),
                shadowOf(phrases).getResultIntent());
        EditText editor = compose.findViewById(R.id.embedded_text_editor);
        assertEquals(phrase, editor.getText().toString());
    }

    /** A text to a number the phone marks as a fraud number goes out only once the warning is confirmed. */
    @Test
    public void aTextToAFraudNumberAsksFirst() {
        Activity compose = openFirstConversation();
        ContentValues mark = new ContentValues();
        mark.put("number", "+15551234567");
        mark.put("result", 1);
        compose.getContentResolver().insert(
                Uri.parse("content://com.hihonor.systemmanager.BlockCheckProvider/sms_query_numbermark"), mark);

        EditText editor = compose.findViewById(R.id.embedded_text_editor);
        editor.setText("Here is the code");
        shadowOf(Looper.getMainLooper()).idle();
        // The SMS manager keeps the last text sent in the process.
        ShadowSmsManager.TextMultipartParams before =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        compose.findViewById(R.id.button_singlesim_model_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("Here is the code", String.join("", sent.getParts()));
    }

    /** A multimedia message the network refused for good shows as not sent in its conversation. */
    @Test
    public void aMultimediaMessageThatFailedForGoodShowsNotSent() throws Exception {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "See you at noon");
        Context context = RuntimeEnvironment.getApplication();
        long thread = Telephony.Threads.getOrCreateThreadId(context, "+15551234567");
        ContentValues mms = new ContentValues();
        mms.put("thread_id", thread);
        mms.put("sub", "Holiday photos");
        mms.put("msg_box", 4);
        mms.put("m_type", 128);
        mms.put("date", System.currentTimeMillis() / 1000);
        Uri message = context.getContentResolver().insert(Uri.parse("content://mms"), mms);
        // The phone's MMS service keeps the error of a send in its pending row: 10 and up is for good.
        ContentValues pending = new ContentValues();
        pending.put("proto_type", 1);
        pending.put("msg_id", ContentUris.parseId(message));
        pending.put("err_type", 10);
        context.getContentResolver().insert(Uri.parse("content://mms-sms/pending"), pending);

        Activity compose = openTappedConversation();
        assertTrue(waitUntilShown(compose, "Not sent", true));
    }
}
