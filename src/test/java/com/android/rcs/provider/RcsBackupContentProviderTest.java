package com.android.rcs.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;

import app.rcs2.RcsDatabaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import start.Host;

/**
 * RCS backup (job 21): the backup app asks the provider what to back up, reads each table it lists,
 * and on another phone hands the rows back in that order; 1:1 chats with their files and pinning,
 * and groups with their members and messages, come back onto the new phone's ids. Group data is
 * backed up in the China region only, which the app reads once per process: these tests get their
 * own sandbox (the instrumented package) and set the region before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "rcs.backup")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RcsBackupContentProviderTest {
    private static final Uri BACKUP = Uri.parse("content://com.android.rcs.backup");

    private static final Uri RCSIM = Uri.parse("content://rcsim");

    private static final byte[] PICTURE = {1, 2, 3};

    private Application app;

    private ContentResolver resolver;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Host.installProviders();
    }

    private long insert(String path, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return ContentUris.parseId(resolver.insert(Uri.withAppendedPath(RCSIM, path), values));
    }

    private long firstLong(Uri uri, String column, String selection) {
        try (Cursor cursor = resolver.query(uri, new String[] {column}, selection, null, null)) {
            assertTrue(uri + " " + selection, cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    private int count(String path, String selection) {
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(RCSIM, path), null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    /** A 1:1 chat with a text and a sent picture, pinned, and a group with two members and a message. */
    private void storeConversations() throws IOException {
        insert("chat", "address", "+15550101", "body", "hello", "date", 1000, "date_sent", 900, "type", 1,
                "status", 0, "service_center", "rcs.im", "read", 1);
        long fileMessage = insert("chat", "address", "+15550101", "body", "photo.jpg", "date", 2000, "date_sent",
                2000, "type", 2, "status", 0, "service_center", "rcs.file", "file_type", 1);
        File picture = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(PICTURE);
        }
        long transfer = insert("file_trans", "msg_id", fileMessage, "thread_id",
                firstLong(Uri.withAppendedPath(RCSIM, "chat"), "thread_id", "_id = " + fileMessage), "file_name",
                "photo.jpg", "file_type", "image/jpeg", "file_content", picture.getPath(), "file_size", 3,
                "transfer_status", 1015, "chat_type", 1, "date", 2000);
        RcsDatabaseUtil.insertTpFilePath(app, picture.getPath(), transfer);
        Bundle pin = new Bundle();
        pin.putBoolean("pin_up", true);
        pin.putLongArray("rcs_thread_ids", new long[] {firstLong(Uri.parse("content://rcsim/get_rcs_thread/+15550101"),
                "rcs_thread_id", null)});
        resolver.call(RCSIM, "method_pin_up_rcs", null, pin);

        insert("rcs_groups", "name", "Group_0000001", "thread_id", 5, "subject", "Team", "owner_addr", "+15550100",
                "conversation_id", "conv-1", "status", 1);
        insert("rcs_group_members", "thread_id", 5, "rcs_id", "+15550101");
        insert("rcs_group_members", "thread_id", 5, "rcs_id", "+15550102");
        insert("rcs_group_message", "thread_id", 5, "type", 1, "address", "+15550102", "body", "group hello", "date",
                3000, "status", 101);
    }

    /** What the backup app takes: the rows of every table that the provider lists, in its order. */
    private Map<String, List<ContentValues>> backUp() {
        Bundle answer = resolver.call(BACKUP, "backup_query", "backup", null);
        assertTrue(answer.getStringArrayList("copyfile_path_list").get(0).startsWith(app.getFilesDir().getPath()));
        Map<String, List<ContentValues>> tables = new LinkedHashMap<>();
        for (String uri : answer.getStringArrayList("uri_list")) {
            List<ContentValues> rows = new ArrayList<>();
            try (Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    rows.add(values);
                }
            }
            tables.put(uri, rows);
        }
        return tables;
    }

    private List<Uri> restore(Map<String, List<ContentValues>> tables) {
        Bundle extras = new Bundle();
        extras.putInt("version", 3);
        resolver.call(BACKUP, "backup_recover_start", null, extras);
        List<Uri> inserted = new ArrayList<>();
        for (Map.Entry<String, List<ContentValues>> table : tables.entrySet()) {
            for (ContentValues row : table.getValue()) {
                inserted.add(resolver.insert(Uri.parse(table.getKey()), new ContentValues(row)));
            }
        }
        resolver.call(BACKUP, "backup_recover_complete", null, null);
        return inserted;
    }

    @Test
    public void chatsAndGroupsComeBackOnAnotherPhone() throws IOException {
        storeConversations();
        Map<String, List<ContentValues>> backup = backUp();

        // The other phone: an empty message store; the backup app has copied the RCS files back.
        app.deleteDatabase("mmssms.db");
        Host.installProviders();
        restore(backup);

        assertEquals(2, count("chat", "address = '+15550101'"));
        long rcsThread = firstLong(Uri.parse("content://rcsim/get_rcs_thread/+15550101"), "rcs_thread_id", null);
        assertEquals(2, firstLong(Uri.withAppendedPath(RCSIM, "rcs_conversations"), "priority", "_id = " + rcsThread));
        long fileMessage = firstLong(Uri.withAppendedPath(RCSIM, "chat"), "_id", "service_center = 'rcs.file'");
        long transfer = firstLong(Uri.withAppendedPath(RCSIM, "file_trans"), "_id", "msg_id = " + fileMessage);
        try (InputStream in = resolver.openInputStream(Uri.parse("content://rcsim/file_trans_content/" + transfer))) {
            assertArrayEquals(PICTURE, in.readAllBytes());
        }

        try (Cursor group = resolver.query(Uri.withAppendedPath(RCSIM, "rcs_groups"),
                new String[] {"name", "status", "thread_id"}, "conversation_id = 'conv-1'", null, null)) {
            assertTrue(group.moveToFirst());
            assertTrue(group.getString(0).matches("Group_\\d{7}"));
            assertNotEquals("Group_0000001", group.getString(0));
            assertEquals(34, group.getInt(1));
            long thread = group.getLong(2);
            assertEquals(2, count("rcs_group_members", "thread_id = " + thread));
            assertEquals(1, count("rcs_group_message", "thread_id = " + thread + " AND body = 'group hello'"));
            assertEquals(1, count("rcs_conversations", "name = '" + group.getString(0) + "'"));
        }
    }

    @Test
    public void repeatedRestoreAddsNothingAndRowsWithoutTheirConversationAreDropped() throws IOException {
        assertNull(resolver.call(BACKUP, "backup_query", "backup", null));
        storeConversations();
        Map<String, List<ContentValues>> backup = backUp();

        restore(backup);
        restore(backup);
        assertEquals(2, count("chat", null));
        assertEquals(1, count("file_trans", null));
        assertEquals(1, count("rcs_groups", null));
        assertEquals(2, count("rcs_group_members", null));
        assertEquals(1, count("rcs_group_message", null));

        // A new restore session knows none of the backup's conversations.
        resolver.call(BACKUP, "backup_recover_start", null, new Bundle());
        for (String table : new String[] {"rcs_group_members", "rcs_group_messages", "file_trans"}) {
            ContentValues orphan = new ContentValues(backup.get("content://com.android.rcs.backup/" + table).get(0));
            assertNull(table, resolver.insert(Uri.parse("content://com.android.rcs.backup/" + table), orphan));
        }
    }
}
