/*
 * Implements a content provider for a recycle bin of messages, kept in the tables of the
 * MessagingDatabase obtained in onCreate. Each public entry point (query, insert, update, delete,
 * openFile) matches the Uri against URI_MATCHER and hands the resulting integer code to a private
 * helper that reads or writes one table or a union of tables. Plain, multi-recipient and group
 * messages, pdus with their parts, files, and rcs groups with their members, messages and threads
 * all sit in separate tables. Inserts of group data create matching rcs_threads rows, and group
 * ids are renumbered through groupIdMap. Deletes also remove attachment files on disk and ask
 * ConversationManager to refresh the affected threads.
 */
package com.hihonor.recycle.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.recycle.data.ConversationManager;
import app.sms.recycle.RecycleUtils;
import app.sms.recycle.ThreadsDbUtils;
import app.file.FileUtils;
import app.message.FileRecycleHelper;
import app.message.MessageUris;
import app.message.MessagingDatabase;

import com.hihonor.cspcommon.CspLog;

/**
 * 短信回收站的content provider
 *
 */
public class RecycleProvider extends ContentProvider {
    /**
     * A Uri that matches no pattern yields -1, which falls into the default branch of each
     * dispatching switch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    /**
     * Assigned in onCreate; every helper dereferences it, so no entry point works before onCreate
     * has run.
     */
    private MessagingDatabase messagingDatabase;
    /**
     * Maps a group_id carried by incoming rows to the group id issued for it here, so rows that
     * shared one group id on input share one new id in messages_tb. It lives only in memory for
     * this provider instance.
     */
    private final HashMap<Long, Long> groupIdMap = new HashMap<>();

    static {
        // '#' matches one numeric segment and '*' any single segment. Bare collection paths
        // (108–111, 115) serve table-wide operations; their '/#' forms address one row by id.
        URI_MATCHER.addURI("recycle", "threads", 100);
        URI_MATCHER.addURI("recycle", "message/#", 101);
        URI_MATCHER.addURI("recycle", "message_all", 108);
        URI_MATCHER.addURI("recycle", "message_all/#", 102);
        URI_MATCHER.addURI("recycle", "files", 109);
        URI_MATCHER.addURI("recycle", "files/#", 103);
        URI_MATCHER.addURI("recycle", "pdu", 110);
        URI_MATCHER.addURI("recycle", "pdu/#", 104);
        URI_MATCHER.addURI("recycle", "part", 111);
        URI_MATCHER.addURI("recycle", "part/#", 105);
        // Matches paths like "42/part"; queryPartsByMid reads the 42 from path segment 0 as the
        // parent message id.
        URI_MATCHER.addURI("recycle", "#/part", 106);
        URI_MATCHER.addURI("recycle", "search_message", 107);
        URI_MATCHER.addURI("recycle", "rcs_groups", 112);
        URI_MATCHER.addURI("recycle", "rcs_groups/get_subject/*", 113);
        URI_MATCHER.addURI("recycle", "rcs_groups/get_member_contact/*", 114);
        URI_MATCHER.addURI("recycle", "rcs_groups_message", 115);
        URI_MATCHER.addURI("recycle", "rcs_groups_message/#", 118);
        URI_MATCHER.addURI("recycle", "rcs_threads", 116);
        URI_MATCHER.addURI("recycle", "rcs_group_members", 117);
        URI_MATCHER.addURI("recycle", "back_up_message", 119);
        URI_MATCHER.addURI("recycle", "group_message", 120);
        URI_MATCHER.addURI("recycle", "delete_threads", 121);
    }

    /**
     * Finds the rcs_groups name for the row's thread_id and, when no rcs_threads row has that name
     * as recipient_ids, creates one. Any exception is logged and swallowed, so the caller's insert
     * goes ahead either way.
     */
    private void ensureGroupThread(ContentValues contentValues) {
        Cursor cursor = null;
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        database.beginTransaction();
        try {
            // Callers check that thread_id is non-null before calling; a null here would fail on
            // unboxing and land in the generic catch.
            long threadId = contentValues.getAsLong("thread_id");
            cursor = database.rawQuery("SELECT name FROM rcs_groups WHERE thread_id = ?",
                    new String[] {String.valueOf(threadId)});
            if (cursor.moveToFirst()) {
                String name = cursor.getString(0);
                // The first cursor is closed before the variable is reused, leaving only the
                // second one for the finally block.
                cursor.close();
                cursor = database.rawQuery(
                        "SELECT _id FROM rcs_threads WHERE recipient_ids = ?",
                        new String[] {name});
                // type 256 messages do not get an rcs thread
                if (cursor.getCount() == 0 && contentValues.getAsInteger("type") != 256) {
                    ContentValues rcsValues = new ContentValues();
                    rcsValues.put("name", name);
                    // rcsValues holds only the name, so insertRcsThread finds no date and stamps
                    // the current time.
                    insertRcsThread(database, rcsValues);
                }
            }
            // Without this mark, endTransaction rolls back the rcs_threads row just inserted.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            CspLog.d("RecycleProvider", "insert group chat to rcs thread failed"
                + " SQLException");
        } catch (Exception e) {
            CspLog.d("RecycleProvider", "insert group chat to rcs thread failed"
                + " Exception");
        } finally {
            // Placed in finally so that a failed path still ends the transaction, which then rolls
            // back.
            database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Expands a comma-separated address into one messages_tb row per recipient, all sharing one
     * thread id and one fresh group id. Null or single addresses and duplicates are rejected with
     * null. The returned Uri is built on MessageUris.MESSAGE_URI, not on the request Uri.
     */
    private Uri insertGroupMessage(ContentValues values) {
        String addressStr = values.getAsString("address");
        values.remove(addressStr);
        if (addressStr == null) {
            CspLog.d("RecycleProvider", "insert group message failed, address is null");
            return null;
        }

        // Example: "a,b,c" yields three addresses and three rows; "a" yields one address and is
        // rejected below.
        String[] addresses = addressStr.split(",");
        if (addresses.length <= 1) {
            CspLog.d("RecycleProvider", "insert group message failed, addressArr.length <= 1");
            return null;
        }
        CspLog.i("RecycleProvider", "insert group message, address size: " + addressStr.length());

        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        // Duplicate check keyed on the first recipient plus date and date_sent; any match aborts
        // the whole group insert. The cursor closes automatically.
        try (Cursor cursor = database.query("messages_tb", null,
                "address = ? AND date= ? AND date_sent = ?",
                new String[] {addresses[0], values.getAsString("date"),
                        values.getAsString("date_sent")}, null, null, null)) {
            if (cursor.getCount() > 0) {
                CspLog.i("RecycleProvider", "insert group message failed, already exist");
                return null;
            }
        }

        long rowId = 0;
        Long threadId = values.getAsLong("thread_id");
        // A thread_id that is absent or 0 is resolved from the full recipient list.
        if (threadId == null || threadId == 0L) {
            threadId = ThreadsDbUtils.getThreadIdForRecipients(database, Arrays.asList(addresses));
        }
        // Fetched once before the loop, so each row of this group gets the same group id.
        Long groupId = ConversationManager.getInstance().getGroupId();
        // one row per recipient, all sharing the same group id
        for (String address : addresses) {
            // A fresh copy per recipient keeps earlier per-row puts out of later rows; each row
            // gets its own explicit _id from RecycleUtils.
            ContentValues newValues = new ContentValues(values);
            newValues.put("_id", RecycleUtils.insertAutoMessageId(database));
            newValues.put("address", address);
            newValues.put("thread_id", threadId);
            newValues.put("group_id", groupId);
            // rowId is overwritten on each pass, so only the last inserted row's id ends up in the
            // returned Uri.
            rowId = database.insert("messages_tb", null, newValues);
        }
        return ContentUris.withAppendedId(MessageUris.MESSAGE_URI, rowId);
    }

    /**
     * Copies the values with a remapped group id. It fills thread_id from the address when it is
     * missing or 0, assigns an explicit _id and stamps delete_time with the current time before
     * inserting into messages_tb. It returns null when insert reports a row id of 0 or below.
     */
    private Uri insertMessage(Uri uri, ContentValues contentValues) {
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        Long messageThreadId = contentValues.getAsLong("thread_id");
        String address = contentValues.getAsString("address");
        // thread_id and address are read from the caller's values; mapGroupId returns a copy, so
        // the puts below leave the caller's object unchanged.
        ContentValues values = mapGroupId(contentValues);
        if ((messageThreadId == null || messageThreadId == 0L) && !TextUtils.isEmpty(address)) {
            values.put("thread_id",
                    ThreadsDbUtils.getThreadIdForAddress(database, address));
        }
        values.put("_id", RecycleUtils.insertAutoMessageId(database));
        // Overwrites any delete_time the caller supplied with the current wall-clock time in
        // milliseconds.
        values.put("delete_time", System.currentTimeMillis());
        long messageId = database.insert("messages_tb", null, values);
        if (messageId <= 0L) {
            CspLog.d("RecycleProvider", "insert message failed");
            return null;
        }

        return ContentUris.withAppendedId(uri, messageId);
    }

    /**
     * Inserts the values unchanged. Unlike insertMessage, the row id from insert is appended to
     * the Uri without a check.
     */
    private Uri insertPart(Uri uri, ContentValues values) {
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        long rowId = database.insert("parts_tb", null, values);
        CspLog.i("RecycleProvider", "insert parts_tb:" + rowId);
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Like insertMessage but for pdu_tb. The address may list several comma-separated recipients,
     * e.g. "x,y" becomes the list [x, y] for the thread lookup. There is no group id mapping and
     * no delete_time stamp.
     */
    private Uri insertPdu(Uri uri, ContentValues contentValues) {
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        Long messageThreadId = contentValues.getAsLong("thread_id");
        String address = contentValues.getAsString("address");
        ContentValues values = new ContentValues(contentValues);
        if ((messageThreadId == null || messageThreadId == 0L) && !TextUtils.isEmpty(address)) {
            values.put("thread_id", ThreadsDbUtils.getThreadIdForRecipients(database,
                    Arrays.asList(address.split(","))));
        }
        values.put("_id", RecycleUtils.insertAutoMessageId(database));
        long messageId = database.insert("pdu_tb", null, values);
        if (messageId <= 0L) {
            CspLog.d("RecycleProvider", "insert message failed");
            return null;
        }

        return ContentUris.withAppendedId(uri, messageId);
    }

    /**
     * Replaces the caller's thread_id with the next free rcs group thread id, inserts the group
     * and then makes sure an rcs_threads row exists for its name. The caller's ContentValues is
     * modified in place, so it carries the new thread_id afterwards.
     */
    private Uri insertRcsGroup(Uri uri, ContentValues values) {
        if (values == null) {
            CspLog.i("RecycleProvider", "insert values is null");
            return null;
        }
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        values.remove("thread_id");
        values.put("thread_id", nextRcsThreadId());
        long rcsGroupRowId = 0;
        try {
            // insertOrThrow turns a constraint failure into an SQLException, which is caught so
            // the method can still return null.
            rcsGroupRowId = database.insertOrThrow("rcs_groups", null, values);
        } catch (SQLException sqlException) {
            CspLog.d("RecycleProvider", "insert rcs group failed");
        }
        // Runs whether or not the group insert succeeded, so an rcs_threads row for the name can
        // exist without a group row.
        ensureRcsThread(values);
        return rcsGroupRowId > 0 ? ContentUris.withAppendedId(uri, rcsGroupRowId) : null;
    }

    /**
     * Inserts the member row as given and appends whatever row id insert returns.
     */
    private Uri insertRcsGroupMember(Uri uri, ContentValues contentValues) {
        if (contentValues == null) {
            CspLog.i("RecycleProvider", "insertRcsGroupMembers values is null");
            return null;
        }
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        return ContentUris.withAppendedId(
                uri,
                database.insert("rcs_group_members", null, contentValues));
    }

    /**
     * Requires thread_id, makes sure the group's rcs thread exists before storing the message, and
     * after a successful insert asks ConversationManager to refresh that thread. A row id of 0 or
     * below returns null without a refresh.
     */
    private Uri insertRcsGroupMessage(Uri uri, ContentValues contentValues) {
        if (contentValues == null) {
            CspLog.i("RecycleProvider", "insertRcsGroupMessage values is null");
            return null;
        }
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        Long messageThreadId = contentValues.getAsLong("thread_id");
        if (messageThreadId == null) {
            CspLog.d("RecycleProvider", "insert rcs group message failed, thread_id is null");
            return null;
        }
        // Runs before the insert, so the rcs thread exists by the time the message row is written
        // and refreshed.
        ensureGroupThread(contentValues);

        long rowId = database.insert("rcs_group_message", null, contentValues);
        if (rowId <= 0) {
            return null;
        }
        ConversationManager.getInstance()
                .refreshThread(contentValues.getAsLong("thread_id"));
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Builds an rcs_threads row from a group name and optional date: a fresh thread _id from
     * ThreadsDbUtils, message_count 0 and number_type 8. The capacity of 5 matches the five
     * columns put.
     */
    private void insertRcsThread(SQLiteDatabase database, ContentValues values) {
        ContentValues contentValues = new ContentValues(5);
        Long date = values.getAsLong("date");
        long dateLong = date != null ? date : 0L;
        // A missing date and an explicit 0 both fall back to the current time.
        if (dateLong == 0L) {
            dateLong = System.currentTimeMillis();
        }
        // Truncates to a whole second; e.g. 1234567 becomes 1234567 - 567 = 1234000.
        contentValues.put("date", dateLong - (dateLong % 1000L));
        contentValues.put("recipient_ids",
                values.getAsString("name"));
        contentValues.put("_id", ThreadsDbUtils.nextThreadId(database));
        contentValues.put("message_count", 0);
        contentValues.put("number_type", 8);
        database.insert("rcs_threads", null, contentValues);
    }

    // CHECKSTYLE:OFF
    private static Long[] createLongArray(int size) {
        // Array generator for Stream.toArray, so the delete_threads case gets a Long[] instead of
        // an Object[].
        return new Long[size];
    }
    // CHECKSTYLE:ON

    private void ensureRcsThread(ContentValues contentValues) {
        // Inserts an rcs_threads row for the group name only when no row has that name as
        // recipient_ids, so repeated group inserts with one name create one thread.
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        try (Cursor cursor = database.rawQuery(
                "SELECT _id FROM rcs_threads WHERE recipient_ids = ?",
                new String[] {contentValues.getAsString("name")})) {
            if (cursor.getCount() == 0) {
                insertRcsThread(database, contentValues);
            }
        }
    }

    /**
     * Resolves the Uri through this provider's own query with projection _data, requires exactly
     * one row and opens the stored path. For part/# that query reads parts_tb, so the file is a
     * part's _data path. Zero rows (including a null cursor from a failed query) and several rows
     * both raise FileNotFoundException.
     */
    @NonNull
    private ParcelFileDescriptor openRecycleFile(@NonNull Uri fileUri, @NonNull String mode)
            throws FileNotFoundException {
        Cursor cursor = null;
        try {
            cursor = query(fileUri, new String[]{"_data"}, null, null, null);
            int count = cursor != null ? cursor.getCount() : 0;
            if (count != 1) {
                if (count == 0) {
                    throw new FileNotFoundException("No entry for " + fileUri);
                }
                throw new FileNotFoundException("Multiple items at " + fileUri);
            }

            cursor.moveToFirst();
            String path = cursor.getString(0);
            if (path == null) {
                throw new FileNotFoundException("Column _data not found.");
            }

            // parseMode converts strings such as "r" or "rw" into open flags and rejects unknown
            // strings with IllegalArgumentException.
            int modeBits = ParcelFileDescriptor.parseMode(mode);
            return ParcelFileDescriptor.open(new File(path), modeBits);
        } finally {
            // Only the cursor is closed; the returned descriptor stays open and belongs to the
            // caller.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Full-text-like search driven by the "pattern" query parameter. It unions messages_tb, pdu_tb
     * (with its text parts) and rcs_group_message into one column layout, where table_to_use tags
     * the source as 101, 102 or 103. projection, selection, selectionArgs and sortOrder are not
     * used. An empty pattern returns null.
     */
    private Cursor searchMessages(SQLiteDatabase writableDatabase, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        if (writableDatabase == null || uri == null) {
            return null;
        }
        String searchText = uri.getQueryParameter("pattern");
        if (TextUtils.isEmpty(searchText)) {
            return null;
        }

        // Wrapped for a substring LIKE match: "abc" becomes "%abc%". A % or _ typed by the user
        // keeps its LIKE wildcard meaning.
        String searchString = "%" + searchText + "%";
        String convertedString = searchString;
        if (searchString != null) {
            try {
                // Re-reads the UTF-8 bytes one byte per character; for ASCII-only text the result
                // equals searchString.
                convertedString = new String(searchString.getBytes("UTF-8"), "ISO-8859-1");
            } catch (Exception e) {
                CspLog.d("RecycleProvider", "got exception ");
            }
        }

        // SQLite lets the WHERE clause use the result alias index_text, which here is body.
        String smsSelect = "SELECT messages_tb._id AS _id,"
            + " messages_tb.thread_id ,messages_tb.address ,body ,date ,date_sent ,body AS"
            + " index_text, _id ,101 AS table_to_use, sub_id ,read ,protocol  FROM messages_tb"
            + " WHERE index_text"
            + " LIKE ?";
        // DISTINCT, together with UNION, keeps a pdu once even when the LEFT JOIN yields several
        // parts. pdu_tb.date is multiplied by 1000, the same scaling queryAllMessagesByThread
        // applies to date_mms. index_text prefers the first non-empty text/plain part and falls
        // back to the subject.
        String mmsSelect = "SELECT DISTINCT pdu_tb._id AS _id,"
            + " pdu_tb.thread_id ,address_tb.address ,pdu_tb.sub AS body,pdu_tb.date*1000,"
            + " pdu_tb.date_sent, "
            + " COALESCE ( (SELECT parts_tb.text FROM parts_tb"
            + " WHERE parts_tb.mid=pdu_tb._id AND parts_tb.ct='text/plain'"
            + "  AND parts_tb.text IS NOT NULL"
            + "   AND parts_tb.text != '' LIMIT 1 ) , pdu_tb.sub)"
            + " AS index_text, address_tb._id ,102 AS table_to_use, pdu_tb.sub_id ,pdu_tb.read"
            + " ,100 AS protocol  FROM pdu_tb LEFT JOIN parts_tb ON pdu_tb._id=parts_tb.mid"
            + " JOIN threads_tb ON pdu_tb.thread_id=threads_tb._id JOIN address_tb ON"
            + " threads_tb.recipient_ids=address_tb._id WHERE"
            + " ( (pdu_tb.sub LIKE ?) OR (parts_tb.text LIKE ?"
            + "))";
        String rcsSelect = "SELECT rcs_group_message._id AS _id, thread_id ,address ,body ,date"
            + " ,date AS date_sent ,body AS index_text,_id ,103 AS table_to_use, -1 AS sub_id"
            + " ,read ,0 AS "
            + "protocol FROM rcs_group_message"
            + " WHERE index_text LIKE ?";
        // A UNION takes its column names from the first select, so the outer ORDER BY date sorts
        // rows from all three sources on the same column.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM");
        builder.append(" (");
        builder.append(smsSelect);
        builder.append(" UNION ");
        builder.append(mmsSelect);
        builder.append(" UNION ");
        builder.append(rcsSelect);
        builder.append(")");
        builder.append("  ORDER BY date DESC");
        String sql = builder.toString();
        // Bind order follows the placeholders: the sms LIKE, then pdu_tb.sub (the converted
        // string), then parts_tb.text, then the rcs LIKE.
        return writableDatabase.rawQuery(sql,
                new String[] {searchString, convertedString, searchString, searchString});
    }

    /**
     * Returns a copy with group_id rewritten. A missing key gets a fresh id from
     * ConversationManager. A positive id already in groupIdMap reuses its mapped id. Any other id
     * gets a fresh id and is recorded. Example: input ids 7, 7, 9 become A, A, B. Two rows with 0
     * get distinct fresh ids, because 0 fails the positive check each time.
     */
    private ContentValues mapGroupId(ContentValues contentValues) {
        ContentValues values = new ContentValues(contentValues);
        if (!contentValues.containsKey("group_id")) {
            values.put("group_id",
                    ConversationManager.getInstance().getGroupId());
        } else {
            // A group_id key present with a null value unboxes here and throws, so the insert does
            // not happen.
            Long oldGroupId = contentValues.getAsLong("group_id");
            if (oldGroupId > 0L && groupIdMap.containsKey(oldGroupId)) {
                values.put("group_id", groupIdMap.get(oldGroupId));
                CspLog.detail("RecycleProvider", "update group id: " + oldGroupId + " -> "
                    + groupIdMap.get(oldGroupId));
            } else {
                long newGroupId = ConversationManager.getInstance().getGroupId();
                values.put("group_id", newGroupId);
                groupIdMap.put(oldGroupId, newGroupId);
                CspLog.detail("RecycleProvider", "insert group id: " + oldGroupId + " -> "
                    + newGroupId);
            }
        }
        return values;
    }

    /**
     * An empty ContentValues returns 0 without touching the database. The notification fires only
     * when at least one row changed.
     */
    private int updateThreads(Uri uri, ContentValues contentValues, String selection,
            String[] selectionArgs) {
        if (contentValues.size() == 0) {
            return 0;
        }
        SQLiteDatabase database = messagingDatabase.getWritableDatabase();
        int count = database.update("threads_tb",
                contentValues,
                selection,
                selectionArgs);
        if (count != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Deletes from disk each file named by files_tb.file_content for the thread and counts the
     * successes for the log. The files_tb rows themselves are not removed here.
     */
    private void checkChatAttachmentAndDelete(SQLiteDatabase database, long threadId) {
        int deleteCount = 0;
        try (Cursor filesCursor = queryFiles(database,
                new String[] {"file_content"},
                "thread_id= ? AND file_content IS NOT NULL",
                new String[] {String.valueOf(threadId)},
                null)) {
            CspLog.i("RecycleProvider", "checkChatAttachmentAndDeleteByThreadId"
                + " cursor.getCount() = " + filesCursor.getCount()
                + ";threadId: " + threadId);
            while (filesCursor.moveToNext()) {
                boolean isDeleteSuc = FileUtils.deleteFile(filesCursor.getString(
                        filesCursor.getColumnIndex("file_content")));
                if (isDeleteSuc) {
                    deleteCount++;
                }
            }
        }
        CspLog.i("RecycleProvider", "checkChatAttachmentAndDeleteByThreadId"
            + " deleteCount = " + deleteCount + ";threadId: " + threadId);
    }

    /**
     * Same as the chat variant for pdu attachments. It joins parts_tb to pdu_tb so the thread
     * filter can use pdu_tb.thread_id, which means it must run while those pdu rows still exist.
     */
    private void checkMmsAttachmentAndDelete(SQLiteDatabase database, long threadId) {
        int deleteCount = 0;
        try (Cursor partsCursor = database.rawQuery("SELECT _data"
                + " FROM parts_tb"
                + " INNER JOIN pdu_tb"
                + " ON mid=pdu_tb._id"
                + " WHERE thread_id=" + " ?"
                + " AND _data IS NOT NULL",
                new String[] {String.valueOf(threadId)})) {
            CspLog.i("RecycleProvider", "checkMmsAttachmentAndDeleteByThreadId"
                + " cursor.getCount() = " + partsCursor.getCount() + ";threadId: " + threadId);
            while (partsCursor.moveToNext()) {
                boolean isDeleteSuc = FileUtils.deleteFile(partsCursor.getString(
                        partsCursor.getColumnIndex("_data")));
                if (isDeleteSuc) {
                    deleteCount++;
                }
            }
        }
        CspLog.i("RecycleProvider", "checkMmsAttachmentAndDeleteByThreadId"
            + " deleteCount = " + deleteCount + ";threadId: " + threadId);
    }

    /**
     * Returns ungrouped rows (group_id 0) unchanged and folds grouped rows into one row per
     * (group_id, thread_id), joining their addresses with commas. This reverses the per-recipient
     * split done by insertGroupMessage. e.g. three rows of group 5 in thread 9 with addresses a, b
     * and c yield one row whose address lists all three. The other columns are bare columns, whose
     * values SQLite takes from one row of the group.
     */
    private Cursor queryAllMessagesWithGroups(SQLiteDatabase database) {
        // UNION ALL pairs columns by position with SELECT * on the first branch, so this list must
        // match the column count and order of messages_tb; a new column there needs an entry here.
        String query = "SELECT * FROM messages_tb"
                + " WHERE group_id = 0"
                + " UNION ALL "
                + " SELECT _id,"
                + "thread_id,"
                + "GROUP_CONCAT(address, ',') AS "
                + "address,"
                + "person,"
                + "date,"
                + "date_sent,"
                + "protocol,"
                + "read,"
                + "status,"
                + "type,"
                + "reply_path_present,"
                + "subject,"
                + "body,"
                + "service_center,"
                + "locked,"
                + "sub_id,"
                + "network_type,"
                + "error_code,"
                + "creator,"
                + "seen,"
                + "privacy_mode,"
                + "group_id,"
                + "addr_body,"
                + "time_body,"
                + "risk_url_body,"
                + "is_secret,"
                + "resent_im,"
                + "for_mark,"
                + "delete_time,"
                + "service_kind,"
                + "file_type,"
                + "sdk_sms_id,"
                + "enriched_calling_type,"
                + "owner_addr,"
                + "global_group_id"
                + " FROM messages_tb"
                + " WHERE group_id > 0"
                + " GROUP BY group_id"
                + ",thread_id";
        return database.rawQuery(query, null);
    }

    /**
     * Purges one thread: it deletes attachment files, then the messages_tb and pdu_tb rows, then
     * the threads_tb row. Only message and pdu rows are counted. Files are deleted before their
     * rows because the paths are read from those rows, and file deletions are not undone by the
     * transaction.
     */
    private int deleteAllMessagesOfThread(SQLiteDatabase database, Uri uri) {
        int rowsDeleted = 0;
        // parseId reads the last path segment as the thread id.
        String[] selectionArgs = {String.valueOf(ContentUris.parseId(uri))};
        database.beginTransaction();
        checkChatAttachmentAndDelete(database, ContentUris.parseId(uri));
        rowsDeleted += database.delete("messages_tb", "thread_id=?",
                selectionArgs);
        // Runs after the messages_tb delete but before the pdu_tb delete, because its join needs
        // the pdu rows.
        checkMmsAttachmentAndDelete(database, ContentUris.parseId(uri));
        rowsDeleted += database.delete("pdu_tb", "thread_id=?",
                selectionArgs);
        database.delete("threads_tb", "_id=?", selectionArgs);
        database.setTransactionSuccessful();
        database.endTransaction();
        CspLog.d("RecycleProvider", "delete messages all, rowsDeleted: "
                + rowsDeleted + ";uri: " + uri);
        return rowsDeleted;
    }

    /**
     * Thin pass-through to files_tb with the caller's projection, selection and order.
     */
    private Cursor queryFiles(SQLiteDatabase database, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        return database.query("files_tb", projection, selection, selectionArgs, null,
                null, orderBy);
    }

    /**
     * Looks up one files_tb row by the numeric last segment of the Uri.
     */
    private Cursor queryFileById(SQLiteDatabase database, Uri uri, String[] projection) {
        return database.query("files_tb", projection, "_id=?",
                new String[] {String.valueOf(ContentUris.parseId(uri))}, null, null, null);
    }

    /**
     * Expects exactly rcs_groups/get_member_contact/<name>. The subquery finds the group's
     * thread_id by name, and the members of that thread are returned. Any other segment count
     * returns null.
     */
    private Cursor queryGroupMembersByName(SQLiteDatabase database, Uri uri,
            String[] projection) {
        List<String> pathSegment = uri.getPathSegments();
        if (pathSegment.size() != 3) {
            CspLog.d("RecycleProvider", "executeGetMemberContactQuery path segments"
                    + " invalid");
            return null;
        }
        String namePath = pathSegment.get(2);
        return database.query("rcs_group_members", projection,
                "thread_id= (SELECT thread_id FROM rcs_groups"
                        + " WHERE name=?)",
                new String[] {namePath},
                null,
                null,
                null);
    }

    /**
     * Pass-through to messages_tb with the caller's selection.
     */
    private Cursor queryMessages(SQLiteDatabase database, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        return database.query("messages_tb", projection, selection, selectionArgs,
                null,
                null, orderBy);
    }

    /**
     * Lists one thread's rows from the all_messages view in ascending time order. COALESCE takes
     * date_mms * 1000 when date_mms is non-null and date_sms otherwise, so a row with date_mms 5
     * sorts at 5000 against sms dates. projection is not used.
     */
    private Cursor queryAllMessagesByThread(SQLiteDatabase database, Uri uri) {
        return database.rawQuery("SELECT * FROM all_messages"
                        + " WHERE thread_id = ?"
                        + "  ORDER BY " + "COALESCE("
                        + "date_mms * 1000, "
                        + "date_sms) ASC",
                new String[] {String.valueOf(ContentUris.parseId(uri))});
    }

    /**
     * Uses the first path segment, e.g. "42" from 42/part, as the parent id to match parts_tb.mid.
     */
    private Cursor queryPartsByMid(SQLiteDatabase database, Uri uri, String[] projection) {
        return database.query("parts_tb", projection, "mid=?",
                new String[] {String.valueOf(uri.getPathSegments().get(0))}, null, null, null);
    }

    /**
     * Pass-through to parts_tb with the caller's selection.
     */
    private Cursor queryParts(SQLiteDatabase database, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        return database.query("parts_tb", projection, selection, selectionArgs, null,
                null, orderBy);
    }

    /**
     * One parts_tb row by id; openRecycleFile relies on this for part/#.
     */
    private Cursor queryPartById(SQLiteDatabase database, Uri uri, String[] projection) {
        return database.query("parts_tb", projection, "_id=?",
                new String[] {String.valueOf(ContentUris.parseId(uri))}, null, null, null);
    }

    /**
     * Pass-through to pdu_tb with the caller's selection.
     */
    private Cursor queryPdus(SQLiteDatabase database, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        return database.query("pdu_tb", projection, selection, selectionArgs, null,
                null, orderBy);
    }

    /**
     * One pdu_tb row by id from the last path segment.
     */
    private Cursor queryPduById(SQLiteDatabase database, Uri uri, String[] projection) {
        return database.query("pdu_tb", projection,
                "_id=?", new String[] {String.valueOf(ContentUris.parseId(uri))}, null, null, null);
    }

    /**
     * Same three-segment rule as queryGroupMembersByName; it returns the rcs_groups rows whose
     * name equals the last segment.
     */
    private Cursor queryRcsGroupSubject(SQLiteDatabase database, Uri uri, String[] projection) {
        List<String> pathSegment = uri.getPathSegments();
        if (pathSegment.size() != 3) {
            CspLog.d("RecycleProvider", "executeRcsGroupGetSubjectQuery path segments"
                    + " invalid");
            return null;
        }
        String namePath = pathSegment.get(2);
        return database.query("rcs_groups", projection, "name=?",
                new String[] {namePath}, null, null, null);
    }

    /**
     * Pass-through to rcs_group_members.
     */
    private Cursor queryRcsGroupMembers(SQLiteDatabase database, String[] projection,
            String selection, String[] selectionArgs, String orderBy) {
        return database.query("rcs_group_members", projection, selection,
                selectionArgs,
                null, null, orderBy);
    }

    /**
     * Pass-through to rcs_group_message.
     */
    private Cursor queryRcsGroupMessages(SQLiteDatabase database, String[] projection,
            String selection, String[] selectionArgs, String orderBy) {
        return database.query("rcs_group_message", projection, selection,
                selectionArgs, null, null, orderBy);
    }

    /**
     * Pass-through to rcs_groups.
     */
    private Cursor queryRcsGroups(SQLiteDatabase database, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        return database.query("rcs_groups", projection, selection, selectionArgs,
                null, null, orderBy);
    }

    /**
     * Pass-through to rcs_threads.
     */
    private Cursor queryRcsThreads(SQLiteDatabase database, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        return database.query("rcs_threads", projection, selection, selectionArgs,
                null, null, orderBy);
    }

    /**
     * One messages_tb row by id from the last path segment.
     */
    private Cursor queryMessageById(SQLiteDatabase database, Uri uri, String[] projection) {
        return database.query("messages_tb", projection, "_id=?",
                new String[] {String.valueOf(ContentUris.parseId(uri))}, null, null, null);
    }

    /**
     * Merges threads_tb and rcs_threads into one column layout, tagging rcs rows with thread_type
     * 4 and for_mark -1 and renaming has_metioned_people. The caller's selection and orderBy text
     * are appended to the outer select, so they may name any column of the merged layout.
     * selectionArgs bind to placeholders in that selection. projection is not used.
     */
    private Cursor queryThreads(SQLiteDatabase database, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        boolean selectionEmpty = TextUtils.isEmpty(selection);
        StringBuilder sqlSB = new StringBuilder();
        sqlSB.append("SELECT * FROM ");
        sqlSB.append("(SELECT _id,date,message_count,recipient_ids,snippet,snippet_cs,");
        sqlSB.append("read,error,has_attachment,sub_id,network_type,");
        sqlSB.append("unread_count,priority,number_type,");
        sqlSB.append("undelivered_status,file_type,thread_type,type,for_mark,");
        sqlSB.append("has_metioned_people AS has_mention_people");
        sqlSB.append(" FROM threads_tb ");
        sqlSB.append("UNION ALL SELECT ");
        sqlSB.append("_id,date,message_count,");
        sqlSB.append("recipient_ids,snippet,snippet_cs,");
        sqlSB.append("read,error,has_attachment,sub_id,");
        sqlSB.append("network_type,unread_count,priority,");
        sqlSB.append("number_type,undelivered_status,");
        sqlSB.append("file_type,4 AS thread_type,type,-1 AS for_mark,");
        sqlSB.append("has_metioned_people AS has_mention_people");
        sqlSB.append(" FROM rcs_threads)");

        // The WHERE sits outside the parentheses, so it filters rows from both sources alike.
        if (!selectionEmpty) {
            sqlSB.append(" WHERE ");
            sqlSB.append(selection);
        }
        String sql = sqlSB.toString();
        if (!TextUtils.isEmpty(orderBy)) {
            StringBuilder orderBySB = new StringBuilder();
            orderBySB.append(" ORDER BY ");
            orderBySB.append(orderBy);
            sql = sql + orderBySB.toString();
        }
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * 下一个rcs会话id
     *
     * @return rcs会话id
     */
    private long nextRcsThreadId() {
        // Takes the highest thread_id in rcs_groups plus one, e.g. 7 gives 8, and gives 1 when the
        // table is empty. rcs_threads is not consulted.
        long id = 1L;
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        try (Cursor cursor = database.query("rcs_groups",
                new String[] {"thread_id"},
                null,
                null,
                null,
                null,
                "thread_id DESC")) {
            if (cursor.moveToFirst()) {
                id = 1L + cursor.getLong(0);
            }
        }
        return id;
    }

    /**
     * Turns an rcs_groups thread_id (as text) into the rcs_threads _id. It first finds the group's
     * name, then finds the thread whose recipient_ids equals that name. It returns 0 for empty
     * input, an unknown group or a missing thread.
     */
    private long findRcsThreadIdByGroup(String threadId) {

        if (TextUtils.isEmpty(threadId)) {
            return 0L;
        }
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        try (Cursor cursor = database.query("rcs_groups",
                new String[] {"name"},
                "thread_id=?",
                new String[] {threadId},
                null,
                null,
                null)) {
            if (cursor.moveToFirst()) {
                String recipients = cursor.getString(0);
                try (Cursor rcsCursor = database.query("rcs_threads",
                        new String[] {"_id"},
                        "recipient_ids=?",
                        new String[] {String.valueOf(recipients)},
                        null,
                        null,
                        null)) {
                    if (rcsCursor.moveToFirst()) {
                        return rcsCursor.getLong(0);
                    }
                }
            }
        }
        return 0L;
    }

    /**
     * Inserts the file row as given and appends the row id that insert returns.
     */
    private Uri insertFile(Uri uri, ContentValues contentValues) {
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        long rowId = database.insert("files_tb", null, contentValues);
        CspLog.d("RecycleProvider", "insert files_tb:" + rowId);
        return ContentUris.withAppendedId(uri, rowId);
    }



    /**
     * Dispatches deletes by Uri code. Thread and message codes delete rows directly. The pdu and
     * rcs message codes first delete the matching files. delete_threads hands its ids to
     * ConversationManager. Codes not handled below throw. Listeners are notified only when
     * something was deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = messagingDatabase.getWritableDatabase();
        CspLog.d("RecycleProvider", "delete: " + uri.toString());
        // Collects row ids before deletion so the file helpers can still find each row's files.
        List<Long> dataSplitIds = new ArrayList<>();
        String threadIdQueryParam;
        long threadId;
        Long[] threadIds;
        int rowsDeleted;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 100:
                rowsDeleted = database.delete("threads_tb",
                        selection,
                        selectionArgs);
                break;
            case 101:
                rowsDeleted = database.delete("messages_tb",
                        "_id=?",
                        new String[] {String.valueOf(ContentUris.parseId(uri))});
                break;
            case 102:
                rowsDeleted = deleteAllMessagesOfThread(database, uri);
                break;
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 109:
            case 111:
            case 112:
            case 113:
            case 114:
            case 116:
            case 117:
            case 119:
            case 120:
            // Labels placed after default are still matched by value, so 108, 110, 115, 118 and
            // 121 reach their own branches.
            default:
                throw new IllegalArgumentException("Deletion is not supported for "
                        + uri);
            case 108:
                // Without a thread_id query parameter nothing is deleted and 0 is returned. A
                // non-numeric value makes parseLong throw after the delete has already run.
                threadIdQueryParam = uri.getQueryParameter("thread_id");
                if (threadIdQueryParam == null) {
                    CspLog.d("RecycleProvider", "sms threadId is null");
                    return 0;
                }
                rowsDeleted = database.delete("messages_tb", selection,
                        selectionArgs);
                ConversationManager.getInstance().refreshThreadMessages(
                        Long.parseLong(threadIdQueryParam));
                break;
            case 110:
                threadIdQueryParam = uri.getQueryParameter("thread_id");
                if (threadIdQueryParam == null) {
                    CspLog.d("RecycleProvider", "mms threadId is null");
                    return 0;
                }
                // Ids are gathered with the same selection as the delete below, so the files
                // removed correspond to the rows removed.
                try (Cursor cursor = database.query("pdu_tb",
                        new String[] {"_id"},
                        selection, selectionArgs, null, null, null)) {
                    while (cursor.moveToNext()) {
                        dataSplitIds.add(cursor.getLong(0));
                    }
                }
                FileRecycleHelper.deleteMmsFiles(database, dataSplitIds);
                rowsDeleted = database.delete("pdu_tb", selection,
                        selectionArgs);
                ConversationManager.getInstance().refreshThreadMessages(
                        Long.parseLong(threadIdQueryParam));
                break;
            case 115:
                threadIdQueryParam = uri.getQueryParameter("thread_id");
                // The query parameter is the group's thread id, which is mapped to the rcs_threads
                // id for the refresh. A missing or unknown value maps to 0, and the delete
                // proceeds anyway.
                threadId = findRcsThreadIdByGroup(threadIdQueryParam);
                try (Cursor cursor = database.query("rcs_group_message",
                        new String[] {"_id"}, selection,
                        selectionArgs, null, null, null)) {
                    while (cursor.moveToNext()) {
                        dataSplitIds.add(cursor.getLong(0));
                    }
                }
                FileRecycleHelper.deleteRcsFiles(database, dataSplitIds);
                rowsDeleted = database.delete("rcs_group_message", selection,
                        selectionArgs);
                ConversationManager.getInstance().refreshThread(threadId);
                break;
            case 118:
                // message_all/# returns 0 without deleting, so no change notification is sent.
                rowsDeleted = deleteNone(database, uri);
                break;
            case 121:
                threadIds = null;
                try {
                    // selectionArgs hold thread ids as text, e.g. {"3","8"} becomes Long[]{3, 8}.
                    // The reported count is the number of ids passed, not the number of rows
                    // deleted. null or non-numeric args end in the generic catch and give 0.
                    threadIds = Arrays.stream(selectionArgs)
                        .map(Long::valueOf)
                        .toArray(RecycleProvider::createLongArray);
                    ConversationManager.getInstance().deleteThreads(threadIds);
                } catch (ArrayStoreException e) {
                    CspLog.d("RecycleProvider", "delete threads"
                            + " arrayStoreException");
                } catch (Exception e) {
                    threadIds = null;
                    CspLog.d("RecycleProvider", "delete threads"
                            + " exception");
                }
                rowsDeleted = threadIds != null ? threadIds.length : 0;
                break;
        }

        // getContext can be null, which skips the notification without changing the returned
        // count.
        if (rowsDeleted != 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        CspLog.i("RecycleProvider", "delete rows:" + rowsDeleted);
        return rowsDeleted;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // Returns an empty string for every Uri.
        return "";
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        // Unlike delete and update, an unmatched Uri returns null here instead of throwing.
        if (contentValues == null) {
            CspLog.i("RecycleProvider", "insert values is null");
            return null;
        }

        int match = URI_MATCHER.match(uri);
        CspLog.i("RecycleProvider", "insert match: " + match);
        switch (match) {
            case 108:
                return insertMessage(uri, contentValues);
            case 109:
                return insertFile(uri, contentValues);
            case 110:
                return insertPdu(uri, contentValues);
            case 111:
                return insertPart(uri, contentValues);
            case 112:
                return insertRcsGroup(uri, contentValues);
            case 115:
                return insertRcsGroupMessage(uri, contentValues);
            case 117:
                return insertRcsGroupMember(uri, contentValues);
            case 120:
                // Returns a Uri under MessageUris.MESSAGE_URI rather than one built on the request
                // Uri.
                return insertGroupMessage(contentValues);
            default:
                return null;
        }
    }

    @Override
    public boolean onCreate() {
        // Obtains the shared database instance; no table is touched here.
        messagingDatabase = MessagingDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode)
            throws FileNotFoundException {
        // Only part/# is served, through openRecycleFile; every other Uri returns null.
        int match = URI_MATCHER.match(uri);
        CspLog.i("RecycleProvider", "open file match: " + match + "; uri: "
            + uri + "; mode: " + mode);
        switch (match) {
            case 105:
                return openRecycleFile(uri, mode);
            default:
                return null;
        }
    }

    /**
     * Dispatches reads by Uri code and turns failures into a null cursor. SQLite errors, bad path
     * segments, number parsing errors and any other exception are logged and swallowed.
     * message_all/# and unmatched Uris also return null, so callers must handle null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        // The readable handle also serves searchMessages, despite that method's parameter name.
        SQLiteDatabase database = messagingDatabase.getReadableDatabase();
        int match = URI_MATCHER.match(uri);
        CspLog.i("RecycleProvider", "query match:" + match);
        try {
            switch (match) {
                case 100:
                    cursor = queryThreads(database, projection, selection, selectionArgs, orderBy);
                    break;
                case 101:
                    cursor = queryMessageById(database, uri, projection);
                    break;
                case 102:
                    cursor = queryAllMessagesByThread(database, uri);
                    break;
                case 103:
                    cursor = queryFileById(database, uri, projection);
                    break;
                case 104:
                    cursor = queryPduById(database, uri, projection);
                    break;
                case 105:
                    cursor = queryPartById(database, uri, projection);
                    break;
                case 106:
                    cursor = queryPartsByMid(database, uri, projection);
                    break;
                case 107:
                    cursor = searchMessages(database, uri, projection, selection, selectionArgs,
                            orderBy);
                    break;
                case 108:
                    cursor = queryMessages(database, projection, selection, selectionArgs, orderBy);
                    break;
                case 109:
                    cursor = queryFiles(database, projection, selection, selectionArgs, orderBy);
                    break;
                case 110:
                    cursor = queryPdus(database, projection, selection, selectionArgs, orderBy);
                    break;
                case 111:
                    cursor = queryParts(database, projection, selection, selectionArgs, orderBy);
                    break;
                case 112:
                    cursor = queryRcsGroups(database, projection, selection, selectionArgs,
                            orderBy);
                    break;
                case 113:
                    cursor = queryRcsGroupSubject(database, uri, projection);
                    break;
                case 114:
                    cursor = queryGroupMembersByName(database, uri, projection);
                    break;
                case 115:
                    cursor = queryRcsGroupMessages(database, projection, selection, selectionArgs,
                            orderBy);
                    break;
                case 116:
                    cursor = queryRcsThreads(database, projection, selection, selectionArgs,
                            orderBy);
                    break;
                case 117:
                    cursor = queryRcsGroupMembers(database, projection, selection, selectionArgs,
                            orderBy);
                    break;
                case 118:
                default:
                    CspLog.d("RecycleProvider", "Query invalid URI:" + uri);
                    break;
                // Reachable despite following default, since switch labels match by value.
                case 119:
                    cursor = queryAllMessagesWithGroups(database);
                    break;
            }
        } catch (SQLiteException e) {
            CspLog.d("RecycleProvider", "Query failed SQLiteException for"
                    + " URI: " + uri);
        } catch (IndexOutOfBoundsException e) {
            CspLog.d("RecycleProvider", "Query failed IndexOutOfBoundsException for"
                    + " URI: " + uri);
        } catch (NumberFormatException e) {
            CspLog.d("RecycleProvider", "Query failed NumberFormatException for"
                    + " URI: " + uri);
        } catch (Exception e) {
            CspLog.d("RecycleProvider", "Query failed Exception for"
                    + " URI: " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
        String[] selectionArgs) {
        // Only thread updates are supported. For message/# the id from the Uri is matched against
        // threads_tb._id.
        int count;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 100:
                count = updateThreads(uri, contentValues, selection, selectionArgs);
                break;
            case 101:
                count = updateThreads(uri, contentValues, "_id=?",
                        new String[] {String.valueOf(ContentUris.parseId(uri))});
                break;
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
        return count;
    }

    /**
     * Ignores both arguments and reports 0 rows deleted.
     */
    private int deleteNone(SQLiteDatabase database, Uri uri) {

        return 0;
    }
}
