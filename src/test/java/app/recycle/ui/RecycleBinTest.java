package app.recycle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.data.Conversation;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.MessageListItem;
import com.android.mms.ui.MessageRecyclerView;
import com.android.providers.telephony.TelephonyProvider;
import com.hihonor.mms.R;
import com.hihonor.recycle.RecycleComposeMessageActivity;
import com.hihonor.recycle.RecycleListActivity;
import com.hihonor.recycle.RecycleRcsGroupComposeMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.message.MessageUris;
import app.message.MessagingDatabase;
import app.sms.recycle.ThreadIdCache;
import app.recycle.data.ConversationManager;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import start.Host;
import start.StartApp;

/**
 * Job 16: a message deleted in its conversation goes to the recycle bin, which the list's menu opens;
 * the bin lists its thread, opens it on its own compose screen and restores it to the provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h860dp-port-xhdpi")
public class RecycleBinTest {
    static void receive(Context context, String address, String body) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        values.put(Telephony.Sms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(context, address));
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
    }

    /** Taps the list row that shows the text and hands back the activity it starts. */
    static Intent tapRow(Activity activity, String text) throws InterruptedException {
        View row = waitFor(activity, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static long dateOf(Context context, String body) {
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[] {Telephony.Sms.DATE}, "body = ?", new String[] {body}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** Puts a received SMS from 5551234 in the bin and answers the bin thread that holds it. */
    static long binSms(Context context, String body) {
        ContentValues values = new ContentValues();
        values.put("address", "5551234");
        values.put("body", body);
        values.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        values.put("date", System.currentTimeMillis());
        context.getContentResolver().insert(MessageUris.recycleMessagesUri, values);
        return ConversationManager.getInstance().getAllThreadIds().get(0);
    }

    static int count(Context context, String body) {
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "body = ?",
                new String[] {body}, null)) {
            return cursor.getCount();
        }
    }

    /**
     * The bin's database, its thread cache and the model over them are process-wide singletons: each
     * test starts with a new, empty bin bound to its own application.
     */
    public static void startWithEmptyBin() throws Exception {
        for (String[] field : new String[][] {{MessagingDatabase.class.getName(), "sharedInstance"},
                {ConversationManager.class.getName(), "instance"}}) {
            Field instance = Class.forName(field[0]).getDeclaredField(field[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field caches = ThreadIdCache.class.getDeclaredField("instances");
        caches.setAccessible(true);
        ((Map<?, ?>) caches.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        startWithEmptyBin();
    }

    @Test
    public void deletedMessageIsListedAndOpenedInTheBin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity list = StartApp.launch().get();
        receive(context, "5551234", "Old parcel note");
        long threadId = Telephony.Threads.getOrCreateThreadId(context, "5551234");
        long received = dateOf(context, "Old parcel note");
        Activity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(context, threadId)).setup().get();
        waitFor(compose, "Old parcel note");

        // As the message's floating menu's select does: edit mode with the message selected.
        MessageRecyclerView history = compose.findViewById(R.id.history);
        history.enterEditMode(1);
        history.selectPosition(0);
        compose.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // The selection menu's delete asks first; confirmed, the message leaves the provider for the bin.
        shadowOf(compose).getOptionsMenu().performIdentifierAction(ComposeMessageFragment.MENU_ID_DELETE, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 40 && count(context, "Old parcel note") > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, count(context, "Old parcel note"));

        // The list's menu opens the bin, which lists the thread and opens it on its own compose screen.
        list.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOptionsMenu().performIdentifierAction(R.id.mms_cell_recycle_list, 0);
        Intent bin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(bin);
        Activity recycle = Robolectric.buildActivity(RecycleListActivity.class, bin).setup().get();
        Intent open = tapRow(recycle, "5551234");
        assertEquals(RecycleComposeMessageActivity.class.getName(), open.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(RecycleComposeMessageActivity.class, open).setup().get();
        View message = waitFor(opened, "Old parcel note");
        while (!(message instanceof MessageListItem)) {
            message = (View) message.getParent();
        }
        // The message shows the time it was received.
        assertEquals(received, ((MessageListItem) message).getMessageItem().mDate);
        assertNotEquals(" ", ((TextView) message.findViewById(R.id.date_view)).getText().toString());
        opened.finish();

        // Pressed long, the thread is selected; the menu's restore puts its messages back.
        View row = waitFor(recycle, "5551234");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(recycle).clickMenuItem(R.id.mms_restore_message);
        // The restore puts the message back, then takes it out of the bin, off the main thread.
        for (int i = 0; i < 40 && (count(context, "Old parcel note") == 0
                || ConversationManager.getInstance().getRecycleCount() != 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, count(context, "Old parcel note"));
    }

    /**
     * A message deleted in an RCS group chat is listed in the bin under the group's name with its sender, and
     * the bin opens it on its group screen.
     */
    @Test
    public void deletedGroupMessageOpensOnTheBinsGroupScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity list = StartApp.launch().get();
        ContentValues values = new ContentValues();
        values.put("name", "group1");
        values.put("subject", "Team");
        values.put("thread_id", 5L);
        values.put("conversation_id", "conversation1");
        context.getContentResolver().insert(Uri.parse("content://rcsim/rcs_groups"), values);
        values = new ContentValues();
        values.put("thread_id", 5L);
        values.put("rcs_id", "+15550101");
        values.put("nickname", "Ann");
        context.getContentResolver().insert(Uri.parse("content://rcsim/rcs_group_members"), values);
        values = new ContentValues();
        values.put("thread_id", 5L);
        values.put("type", 1);
        values.put("address", "+15550101");
        values.put("body", "Lunch at one");
        values.put("date", System.currentTimeMillis());
        long messageId = ContentUris.parseId(
                context.getContentResolver().insert(Uri.parse("content://rcsim/rcs_group_message"), values));
        long conversationId;
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://rcsim/rcs_conversations"),
                new String[] {"_id"}, "recipient_ids = ?", new String[] {"group1"}, null)) {
            cursor.moveToFirst();
            conversationId = cursor.getLong(0);
        }
        // As the group chat's delete does.
        ConversationManager.getInstance().removeMessages(conversationId, Collections.singletonList(messageId));

        list.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOptionsMenu().performIdentifierAction(R.id.mms_cell_recycle_list, 0);
        Activity recycle = Robolectric.buildActivity(RecycleListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor(recycle, "Ann: Lunch at one");
        Intent open = tapRow(recycle, "Team");
        assertEquals(RecycleRcsGroupComposeMessageActivity.class.getName(), open.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(RecycleRcsGroupComposeMessageActivity.class, open).setup().get();
        waitFor(opened, "Lunch at one");
        // Nothing is selected: the bar shows the group's name.
        waitFor(opened, "Team");
    }

    /** The bin's "Delete all", confirmed, empties it: its threads and messages are gone for good. */
    @Test
    public void deleteAllEmptiesTheBin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.installProviders();
        ContentValues values = new ContentValues();
        values.put("address", "5551234");
        values.put("body", "Old parcel note");
        values.put("date", System.currentTimeMillis());
        context.getContentResolver().insert(MessageUris.recycleMessagesUri, values);

        RecycleListActivity.openRecycleList(context);
        Activity recycle = Robolectric.buildActivity(RecycleListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor(recycle, "5551234");
        shadowOf(recycle).clickMenuItem(R.id.mms_clear_all_message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 40 && ConversationManager.getInstance().getRecycleCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, ConversationManager.getInstance().getRecycleCount());
        assertEquals(0, ConversationManager.getInstance().getAllThreadIds().size());
    }

    /** A thread cleared on the bin's message screen takes its MMS with it. */
    @Test
    public void clearedThreadLeavesNoMmsInTheBin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.installProviders();
        ContentValues values = new ContentValues();
        values.put("address", "5551234");
        values.put("sub", "Holiday photos");
        values.put("msg_box", 1);
        values.put("m_type", 132);
        values.put("date", System.currentTimeMillis() / 1000);
        context.getContentResolver().insert(MessageUris.recyclePduUri, values);
        long binThread = ConversationManager.getInstance().getAllThreadIds().get(0);

        // As the screen's confirmed "Delete all" does.
        context.getContentResolver().delete(Conversation.getRecycleUri(binThread), null, null);
        assertEquals(0, ConversationManager.getInstance().getRecycleCount());
    }

    /** A code of digits only keeps its leading zeros in the bin. */
    @Test
    public void binnedCodeKeepsItsLeadingZeros() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.installProviders();
        long binThread = binSms(context, "0071234");

        Activity opened = Robolectric.buildActivity(RecycleComposeMessageActivity.class,
                RecycleComposeMessageActivity.createSkipIntent(context, binThread)).setup().get();
        waitFor(opened, "0071234");
    }

    /** On the bin's message screen, the selection's "Restore" puts the message back and takes it out of the bin. */
    @Test
    public void restoreOnTheMessageScreenPutsTheMessageBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.installProviders();
        long binThread = binSms(context, "Old parcel note");

        Activity opened = Robolectric.buildActivity(RecycleComposeMessageActivity.class,
                RecycleComposeMessageActivity.createSkipIntent(context, binThread)).setup().get();
        waitFor(opened, "Old parcel note");
        MessageRecyclerView history = opened.findViewById(R.id.history);
        history.enterEditMode(1);
        history.selectPosition(0);
        shadowOf(opened).clickMenuItem(MessageRecyclerView.MENU_ID_RECYCLE_RESTORE);
        // The restore puts the message back, then takes it out of the bin, off the main thread.
        for (int i = 0; i < 40 && (count(context, "Old parcel note") == 0
                || ConversationManager.getInstance().getRecycleCount() != 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, count(context, "Old parcel note"));
        assertEquals(0, ConversationManager.getInstance().getRecycleCount());
    }

    /** The telephony provider with its storage full: no message can be written back. */
    public static class FullTelephonyProvider extends TelephonyProvider {
        @Override
        public Uri insert(Uri uri, ContentValues initialValues) {
            throw new SQLiteFullException("database or disk is full");
        }
    }

    /** A restore that the provider cannot take leaves the message in the bin. */
    @Test
    public void failedRestoreKeepsTheMessageInTheBin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.installProviders();
        long binThread = binSms(context, "Old parcel note");
        ProviderInfo sms = new ProviderInfo();
        sms.authority = "sms";
        sms.exported = true;
        Robolectric.buildContentProvider(FullTelephonyProvider.class).create(sms);

        ConversationManager.getInstance().restoreRecycled(new Long[] {binThread}, context.getContentResolver());
        assertEquals(1, ConversationManager.getInstance().getRecycleCount());
    }
}
