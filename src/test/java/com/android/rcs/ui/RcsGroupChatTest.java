package com.android.rcs.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import app.fileloader.SendController;
import app.rcs.api.AppContextHolder;
import app.rcs3.FeatureFlags;
import app.rcs3.RcsMmsManager;

import com.android.mms.ui.ConversationList;
import com.hihonor.caas.common.CaasMsgServiceWrapper;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;
import com.hihonor.rcs.ui.RcsGroupChatComposeMessageActivity;
import com.hihonor.rcs.ui.RcsGroupChatConversationDetailActivity;
import com.hihonor.rcs.ui.RcsMediaCompressActivity;
import com.hihonor.rcs.ui.RcsReceivePreViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import rcs.RcsFeatureEnabler;
import rcs.event.RcsEventDispatcher;
import rcs.filetrans.RcsFileTransMessageData;
import start.Host;
import start.StartApp;

/**
 * RCS group chat (job 19) and file transfer from it (job 20): the conversation shows the group's
 * messages, a typed text and a picture picked in the attach panel are stored and handed to the RCS service and
 * show in the list, and a selected message is deleted; the member list opens from the group's
 * details and shows its members; a group made from the list's new group chat is listed and opens
 * by its name; a picked picture goes through the compress page, and a received file is fetched
 * from its bubble.
 */
@RunWith(RobolectricTestRunner.class)
public class RcsGroupChatTest {
    private static final Uri GROUPS = Uri.parse("content://rcsim/rcs_groups");

    private static final Uri MESSAGES = Uri.parse("content://rcsim/rcs_group_message");

    private Application app;

    private ContentResolver resolver;

    private CaasMsgServiceWrapper service;

    @Before
    public void setUp() {
        // Robolectric answers a query handler on the thread that starts it: background work runs on the
        // main thread here, so that the results reach the list there, as on a phone.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Host.turnOnRcs(app);
        // The phone's RCS support is read once per process: this test reads it anew, whatever an earlier test read.
        ReflectionHelpers.setStaticField(RcsFeatureEnabler.class, "instance", null);
        FeatureFlags.refreshStatus();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        Host.installProviders();
        service = Host.installRcsService(app);
        AppContextHolder.setContext(app);
        // A service that an earlier start bound is let go: the app binds this one.
        FeatureManager.getBackgroundRcsProfile().deInit();
        FeatureManager.getBackgroundRcsProfile().init(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        service.registerDevice("+15550100", "1234");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app lets this test's service go, so that later tests do not find it logged in. */
    @After
    public void tearDown() {
        FeatureManager.getBackgroundRcsProfile().deInit();
    }

    private void addGroup() {
        ContentValues group = new ContentValues();
        group.put("name", "group1");
        group.put("thread_id", 5L);
        group.put("subject", "Team");
        group.put("server_subject", "Team");
        group.put("status", 1);
        group.put("is_groupchat_notify_silent", 0);
        group.put("owner_addr", "+15550100");
        resolver.insert(GROUPS, group);
        String[][] rows = {{"1", "hello", "+15550101"}, {"4", "hi there", null}, {"1", "third", "+15550102"}};
        long date = 1000L;
        for (String[] row : rows) {
            ContentValues message = new ContentValues();
            message.put("thread_id", 5L);
            message.put("type", Integer.parseInt(row[0]));
            message.put("body", row[1]);
            message.put("address", row[2]);
            message.put("date", date++);
            message.put("status", 101);
            message.put("file_mode", 0);
            message.put("read", 1);
            resolver.insert(MESSAGES, message);
        }
    }

    private void addMembers() {
        for (String[] row : new String[][] {{"+15550101", "Ann"}, {"+15550102", "Bob"}}) {
            ContentValues member = new ContentValues();
            member.put("thread_id", 5L);
            member.put("rcs_id", row[0]);
            member.put("nickname", row[1]);
            resolver.insert(Uri.parse("content://rcsim/rcs_group_members"), member);
        }
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The page of the kind that the activity started last (it may have started others before). */
    private static Intent started(Activity activity, Class<?> page) {
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
                intent = shadowOf(activity).getNextStartedActivity()) {
            if (intent.getComponent() != null && page.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(page.getSimpleName() + " not started");
    }

    private int storedMessages() {
        try (Cursor cursor = resolver.query(MESSAGES, null, "thread_id = 5", null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void groupConversationShowsSendsAndDeletesMessages() throws Exception {
        addGroup();
        Intent intent = new Intent(app, RcsGroupChatComposeMessageActivity.class);
        intent.putExtra("bundle_group_id", "group1");
        RcsGroupChatComposeMessageActivity activity =
                Robolectric.buildActivity(RcsGroupChatComposeMessageActivity.class, intent).setup().get();
        settle();
        RcsGroupChatMessageRecyclerView list = activity.findViewById(R.id.history);
        assertEquals(3, list.getAdapter().getItemCount());

        RcsGroupChatRichMessageEditor editor = activity.findViewById(R.id.rich_message_editor);
        editor.setText("see you");
        activity.findViewById(R.id.send_button_sms).performClick();
        settle();
        assertEquals(4, storedMessages());
        assertEquals(4, list.getAdapter().getItemCount());

        File picture = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[4096]);
        }
        // The picture is picked in the file tab of the attach panel, which opens under the editor.
        activity.findViewById(R.id.add_attach).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> tab = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(tab, app.getString(R.string.attach_file),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tab.get(0).performClick();
        StartApp.waitFor(activity, app.getString(R.string.attach_file)).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The provider keeps the folders of the first app data it saw; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(app, "com.android.mms.fileprovider", picture)));
        activity.findViewById(R.id.send_button_sms).performClick();
        settle();
        try (Cursor transfer = resolver.query(Uri.parse("content://rcsim/file_trans"),
                new String[] {"file_name", "file_size", "chat_type"}, null, null, null)) {
            assertTrue(transfer.moveToFirst());
            assertEquals("photo.jpg", transfer.getString(0));
            assertEquals(4096L, transfer.getLong(1));
            assertEquals(2, transfer.getInt(2));
        }
        assertEquals(5, list.getAdapter().getItemCount());

        list.enterEditMode(1);
        list.setItemSelected(0);
        // The selection bar's Delete can be tapped once a message is selected.
        assertTrue(StartApp.waitFor(activity, app.getString(R.string.delete)).isEnabled());
        list.performMenuAction(278925315);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        settle();
        assertEquals(4, storedMessages());
        assertFalse(list.isInEditMode());
    }

    /** A message selected in edit mode stays the one deleted when an earlier message leaves the list first. */
    @Test
    public void selectionFollowsItsMessageWhenRowsShift() throws Exception {
        addGroup();
        Intent intent = new Intent(app, RcsGroupChatComposeMessageActivity.class).putExtra("bundle_group_id", "group1");
        RcsGroupChatComposeMessageActivity activity =
                Robolectric.buildActivity(RcsGroupChatComposeMessageActivity.class, intent).setup().get();
        settle();
        RcsGroupChatMessageRecyclerView list = activity.findViewById(R.id.history);
        list.enterEditMode(1);
        list.setItemSelected(1);
        resolver.delete(MESSAGES, "body = 'hello'", null);
        settle();
        list.performMenuAction(278925315);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        settle();
        try (Cursor left = resolver.query(MESSAGES, new String[] {"body"}, "thread_id = 5", null, null)) {
            assertTrue(left.moveToFirst());
            assertEquals("third", left.getString(0));
            assertEquals(1, left.getCount());
        }
    }

    /**
     * The list's "new group chat": the members picked in the contacts and the name given become a
     * group on the RCS service, listed by its name and opened with it.
     */
    @Test
    public void newGroupFromTheListIsCreatedListedAndOpened() throws Exception {
        // The user switched RCS on in the app's settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_rcs_switch", true).commit();
        // The app starts its RCS side as it does when RCS is on at its start.
        RcsMmsManager rcsSide = new RcsMmsManager(app);
        rcsSide.initRcs();
        Activity list = StartApp.launch().get();
        shadowOf(list).clickMenuItem(R.id.cm_new_group_item);
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Intent picked = new Intent().putExtra(Intent.EXTRA_PHONE_NUMBER, new String[] {"+15550101", "+15550102"});
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.common_modify)).setText("Trip");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        Intent open = started(list, RcsGroupChatComposeMessageActivity.class);
        try (Cursor group = resolver.query(GROUPS, new String[] {"subject", "thread_id"}, "name = ?",
                new String[] {open.getStringExtra("bundle_group_id")}, null)) {
            assertTrue(group.moveToFirst());
            assertEquals("Trip", group.getString(0));
            try (Cursor members = resolver.query(Uri.parse("content://rcsim/rcs_group_members"), null,
                    "thread_id = " + group.getLong(1), null, null)) {
                assertEquals(2, members.getCount());
            }
        }
        shadowOf(list).clickMenuItem(R.id.rcs_group_open_list);
        RcsGroupListActivity groups = Robolectric.buildActivity(RcsGroupListActivity.class,
                started(list, RcsGroupListActivity.class)).setup().get();
        StartApp.waitFor(groups, "Trip");
        // The search results' layer lies over the list: with no search it must not paint over the groups.
        View results = (View) groups.findViewById(R.id.rcs_group_list_search).getParent();
        assertFalse(results.isShown() && results.getBackground() != null);
        // The list's search takes input and finds the group by a part of its name, in the results' list.
        EditText search = groups.findViewById(R.id.rcs_group_search_text);
        assertTrue(search.isEnabled());
        search.setText("tri");
        settle();
        assertTrue(groups.findViewById(R.id.rcs_group_list_search).isShown());
        RcsGroupChatComposeMessageActivity chat =
                Robolectric.buildActivity(RcsGroupChatComposeMessageActivity.class, open).setup().get();
        StartApp.waitFor(chat, "Trip");
        rcsSide.release();
    }

    /**
     * A picture picked in a group chat goes through the compress page into the message and out to
     * the group; a file the group sends shows in the chat, and its bubble opens the preview that
     * fetches it.
     */
    @Test
    public void pickedPictureGoesThroughCompressPageAndReceivedFileIsFetched() throws Exception {
        String groupId = service.createCaasGroup("Team",
                Collections.singletonList(new PeerInformation("Ann", "+15550101")));
        Intent intent = new Intent(app, RcsGroupChatComposeMessageActivity.class).putExtra("bundle_group_id", groupId);
        RcsGroupChatComposeMessageActivity chat =
                Robolectric.buildActivity(RcsGroupChatComposeMessageActivity.class, intent).setup().get();
        settle();
        RcsGroupChatComposeMessageFragment fragment =
                (RcsGroupChatComposeMessageFragment) chat.getFragmentManager().findFragmentByTag("Mms_UI_GCCMF");
        File picture = new File(app.getCacheDir(), "view.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[3000]);
        }
        fragment.onActivityResult(120, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        RcsMediaCompressActivity compress = Robolectric.buildActivity(RcsMediaCompressActivity.class,
                started(chat, RcsMediaCompressActivity.class)).setup().get();
        compress.findViewById(R.id.media_compress_send).performClick();
        fragment.onActivityResult(150222, shadowOf(compress).getResultCode(), shadowOf(compress).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        chat.findViewById(R.id.send_button_sms).performClick();
        settle();
        try (Cursor sent = resolver.query(MESSAGES, new String[] {"status"}, "type = 100", null, null);
                Cursor transfer = resolver.query(Uri.parse("content://rcsim/file_trans"),
                        new String[] {"file_name", "transfer_status"}, "chat_type = 2", null, null)) {
            assertTrue(sent.moveToFirst());
            assertEquals(0, sent.getInt(0));
            assertTrue(transfer.moveToFirst());
            assertEquals("view.jpg", transfer.getString(0));
            assertEquals(1002, transfer.getInt(1));
        }

        // The phone has room for the file.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        long received = service.receiveFile("+15550101", groupId, "beach.jpg", "image/jpeg", new byte[] {7, 8, 9});
        settle();
        RcsGroupChatMessageRecyclerView list = chat.findViewById(R.id.history);
        for (int i = 0; i < list.getChildCount(); i++) {
            RcsGroupChatMessageListItem item = (RcsGroupChatMessageListItem) list.getChildAt(i);
            if (item.getMessage().getMessageId() == received) {
                item.chatView.performClick();
            }
        }
        RcsReceivePreViewActivity preview = Robolectric.buildActivity(RcsReceivePreViewActivity.class,
                started(chat, RcsReceivePreViewActivity.class)).setup().get();
        settle();
        // The preview asks for the transfer again 200 ms after it changes: the clock moves past that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try (Cursor transfer = resolver.query(Uri.parse("content://rcsim/file_trans"),
                new String[] {"transfer_status", "file_content"}, "msg_id = " + received, null, null)) {
            assertTrue(transfer.moveToFirst());
            assertEquals(1002, transfer.getInt(0));
            assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(new File(transfer.getString(1)).toPath()));
        }
        assertTrue(preview.isFinishing());
    }

    /** A group file's transfer progress keeps the file's size as its size and the part fetched as fetched. */
    @Test
    public void fileTransferProgressKeepsTotalAndTransferredSizes() throws Exception {
        String groupId = service.createCaasGroup("Team",
                Collections.singletonList(new PeerInformation("Ann", "+15550101")));
        Intent intent = new Intent(app, RcsGroupChatComposeMessageActivity.class).putExtra("bundle_group_id", groupId);
        RcsGroupChatComposeMessageActivity chat =
                Robolectric.buildActivity(RcsGroupChatComposeMessageActivity.class, intent).setup().get();
        settle();
        RcsGroupChatComposeMessageFragment fragment =
                (RcsGroupChatComposeMessageFragment) chat.getFragmentManager().findFragmentByTag("Mms_UI_GCCMF");
        long received = service.receiveFile("+15550101", groupId, "beach.jpg", "image/jpeg", new byte[3000]);
        settle();
        Bundle progress = new Bundle();
        progress.putLong("ft.msg_id", received);
        progress.putLong("rcs.ft.progress.totalsize", 3000L);
        progress.putLong("rcs.ft.progress.currentsize", 1000L);
        RcsEventDispatcher.getInstance().dispatchEvent(1102, progress);
        shadowOf(Looper.getMainLooper()).idle();
        RcsFileTransMessageData data =
                fragment.messageAdapter.findMessage(received).getMessageData().getFileTransData();
        assertEquals(3000L, data.getFileSize());
        assertEquals(1000L, data.getTransferredSize());
    }

    /** Leaving the group chat and coming back to it leaves one SIM state receiver of the chat, not one more each time. */
    @Test
    public void simStateReceiverIsNotAddedAgainOnReturn() throws Exception {
        addGroup();
        Intent intent = new Intent(app, RcsGroupChatComposeMessageActivity.class).putExtra("bundle_group_id", "group1");
        ActivityController<RcsGroupChatComposeMessageActivity> chat =
                Robolectric.buildActivity(RcsGroupChatComposeMessageActivity.class, intent).setup();
        settle();
        int shown = simStateReceivers();
        chat.pause().stop();
        chat.restart().start().resume();
        settle();
        assertEquals(shown, simStateReceivers());
    }

    private int simStateReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction("android.intent.action.SIM_STATE_CHANGED")) {
                count++;
            }
        }
        return count;
    }

    /**
     * On a wide screen the list shows a group chat in its right pane: a chat that another one replaces there
     * stops its compose thread, so opening chats one after another leaves one running.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
    public void groupChatReplacedInTheSplitListQuitsItsThread() throws Exception {
        addGroup();
        ConversationList list = (ConversationList) StartApp.launch().get();
        assertTrue(list.isSplitState());
        int running = composeThreads();
        for (int i = 0; i < 2; i++) {
            RcsGroupChatComposeMessageFragment chat = new RcsGroupChatComposeMessageFragment();
            chat.setIntent(new Intent(app, RcsGroupChatComposeMessageActivity.class)
                    .putExtra("bundle_group_id", "group1"));
            list.openRightClearStack(chat);
            settle();
        }
        assertEquals(running + 1, composeThreads());
    }

    private static int composeThreads() throws InterruptedException {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("GroupComposeHandler".equals(thread.getName())) {
                // A thread whose looper has quit ends soon after.
                thread.join(1000);
                count += thread.isAlive() ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void memberListOpensFromDetailsAndShowsMembers() throws Exception {
        addGroup();
        addMembers();
        Intent intent = new Intent(app, RcsGroupChatConversationDetailActivity.class);
        intent.putExtra("bundle_group_id", "group1");
        RcsGroupChatConversationDetailActivity details =
                Robolectric.buildActivity(RcsGroupChatConversationDetailActivity.class, intent).setup().get();
        assertEquals(details.getString(R.string.groupchat_detail), details.getTitle().toString());
        settle();
        details.findViewById(R.id.rcs_group_detail_members_row).performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        RcsGroupChatMemberList members = Robolectric.buildActivity(RcsGroupChatMemberList.class, open).setup().get();
        StartApp.waitFor(members, "+1 5550101");
        StartApp.waitFor(members, "+1 5550102");
        assertTrue(StartApp.waitFor(members, "3 members").getWidth() > 0);
    }

    /** The user's own row in the member list, where the user owns the group, is marked as the user's. */
    @Test
    public void memberListMarksTheOwnersOwnRow() throws Exception {
        addGroup();
        addMembers();
        Intent open = new Intent(app, RcsGroupChatMemberList.class).putExtra("bundle_thread_id", 5L)
                .putExtra("bundle_group_id", "group1");
        RcsGroupChatMemberList members = Robolectric.buildActivity(RcsGroupChatMemberList.class, open).setup().get();
        StartApp.waitFor(members, "3 members");
        ViewGroup list = members.findViewById(R.id.rcs_group_member_list_view);
        View own = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof RcsGroupChatMemberItem && ((RcsGroupChatMemberItem) row).isOwner()) {
                own = row;
            }
        }
        assertEquals(members.getString(R.string.me), own.findViewById(R.id.avatar).getContentDescription());
    }

    /**
     * With the send button offering voice (as the RCS text chat leaves it for an empty editor), a tap on it in
     * the group chat shows the hold-to-talk button, which is still there when the user comes back to the chat.
     */
    @Test
    public void holdToTalkButtonStaysWhenTheUserComesBack() throws Exception {
        addGroup();
        Intent intent = new Intent(app, RcsGroupChatComposeMessageActivity.class).putExtra("bundle_group_id", "group1");
        ActivityController<RcsGroupChatComposeMessageActivity> chat =
                Robolectric.buildActivity(RcsGroupChatComposeMessageActivity.class, intent).setup();
        settle();
        SendController.setMode(SendController.VIEW_VOICE);
        try {
            chat.get().findViewById(R.id.send_button_sms).performClick();
            settle();
            assertTrue(chat.get().findViewById(R.id.rcsgroup_pick_audio).isShown());
            chat.pause().stop();
            chat.restart().start().resume();
            settle();
            assertTrue(chat.get().findViewById(R.id.rcsgroup_pick_audio).isShown());
        } finally {
            // The view is shared by the screens: later tests start from sending text.
            SendController.setMode(SendController.VIEW_SEND);
        }
    }
}
