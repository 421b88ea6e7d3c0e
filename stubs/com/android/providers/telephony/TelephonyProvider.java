package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the phone's telephony provider (another program on a phone, not built here): the
 * authorities sms, mms, mms-sms and rcsim, kept in one SQLite database with the tables of the real
 * provider (threads, canonical_addresses, sms, pdu, part, addr, pending_msgs). Thread ids are
 * assigned from the recipients' addresses through canonical_addresses, as the real provider does,
 * and each thread's message_count, snippet, date, read, error and has_attachment are recomputed on
 * every insert, update and delete of its messages; a thread left without messages is deleted.
 * Columns beyond the core ones are added as callers use them ({@link DynamicSchema}).
 * Handled: sms[/folder][/#], sms/conversations[/#], mms[/box][/#], mms/#/part, mms/part[/#] (with
 * the part's file), mms/#/addr, mms-sms/conversations (the threads; ?update_threads=true updates
 * them directly), mms-sms/conversations/# (the thread's sms and mms, with transport_type,
 * normalized_date and an mms's err_type from pending_msgs), mms-sms/conversations/obsolete,
 * mms-sms/threadID?recipient=...,
 * mms-sms/canonical-address/#, mms-sms/canonical-addresses, mms-sms/pending, mms-sms/locked[/#],
 * mms-sms/draft and mms-sms/undelivered; and the plain RCS tables rcsim/chat (a chat message gets
 * the thread of its address, and its party an RCS thread), rcs_groups (a group gets an RCS thread
 * named by its name, and a group thread id when it has none), rcs_group_message, rcs_group_members,
 * rcs_threads, file_trans (also as file_trans_clone), mark_info_verification,
 * rcs_group_message_delivery_report and rcs_group_message_delivery_report_all, each [/#];
 * rcsim/rcs_conversations (the RCS threads, a group's with its thread_id and name),
 * rcsim/get_rcs_thread/ADDRESS, rcsim/get_contact_address_by_threads (the canonical addresses) and
 * rcsim/file_trans_content/# (the file of a transfer, read and written; see openTransferFile); the
 * calls getTpBackupRestorePath, unZipRcsCloneFiles, method_pin_up_rcs and the removal of the parallel
 * space's and the privacy messages (see call); the favorites
 * fav-sms[/#] and fav-mms[/#] (an insert names the messages to copy), fav-mms/sms[/#] (the text
 * favorites) and fav-mms/fav_sms_no_original (a favorite inserted as given). Other paths and calls
 * answer null or 0. Cursors are tagged with their content root and changes announced on the changed
 * URI and the roots it touches (see notifyChange), so that an observer hears every change below it.
 */
public class TelephonyProvider extends ContentProvider {
    public static final String[] AUTHORITIES = {"sms", "mms", "mms-sms", "rcsim", "fav-sms", "fav-mms"};

    /** The paths of the rcsim authority that callers read and write as plain tables, and their tables. */
    private static final Map<String, String> RCS_TABLES = new HashMap<>();

    static {
        for (String table : new String[] {"chat", "rcs_groups", "rcs_group_message", "rcs_group_members",
                "file_trans", "rcs_threads"}) {
            RCS_TABLES.put(table, table);
        }
        // Other names that callers give the tables: restored file records, mark information, and the delivery
        // reports of group messages (one, or all).
        RCS_TABLES.put("file_trans_clone", "file_trans");
        RCS_TABLES.put("mark_info_verification", "mark_info");
        RCS_TABLES.put("rcs_group_message_delivery_report", "rcs_group_message_delivery_report");
        RCS_TABLES.put("rcs_group_message_delivery_report_all", "rcs_group_message_delivery_report");
    }

    /** fav-mms/sms are the text favorites; fav-mms/fav_sms_no_original takes one whose message is not here. */
    private static final List<String> FAV_SMS_PATHS = Arrays.asList("sms", "fav_sms_no_original");

    private static final Uri MMS_SMS_URI = Uri.parse("content://mms-sms/");

    private static final Uri SMS_URI = Uri.parse("content://sms");

    private static final Uri MMS_URI = Uri.parse("content://mms");

    /** The query parameter, and the column, that mark the parallel space's messages. */
    private static final String PARA_SPACE = "is_para_space";

    private static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");

    private static final List<String> SMS_FOLDERS = Arrays.asList("all", "inbox", "sent", "draft", "outbox",
            "failed", "queued");

    private static final List<String> MMS_BOXES = Arrays.asList("all", "inbox", "sent", "drafts", "outbox",
            "failed");

    private static final String MMS_SHOWN = "(m_type IN (128, 130, 132) OR m_type IS NULL)";

    private SQLiteOpenHelper helper;

    private DynamicSchema schema;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "mmssms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                    + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
                    + " snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0,"
                    + " type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                    + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                    + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                    + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0,"
                    + " creator TEXT)");
            db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                    + " m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT,"
                    + " m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER,"
                    + " resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, read_status INTEGER,"
                    + " d_rpt INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                    + " text_only INTEGER DEFAULT 0, creator TEXT)");
            db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
                    + " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
                    + " ctt_t TEXT, _data TEXT, text TEXT)");
            db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                    + " contact_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
            db.execSQL("CREATE TABLE pending_msgs (_id INTEGER PRIMARY KEY AUTOINCREMENT, proto_type INTEGER,"
                    + " msg_id INTEGER, msg_type INTEGER, err_type INTEGER, err_code INTEGER,"
                    + " retry_index INTEGER NOT NULL DEFAULT 0, due_time INTEGER, last_try INTEGER,"
                    + " sub_id INTEGER DEFAULT -1)");
            // The RCS tables, with the columns that callers' selections compare (typed, so that the values
            // they hand in as text compare as numbers).
            db.execSQL("CREATE TABLE chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " date INTEGER, date_sent INTEGER DEFAULT 0, body TEXT, type INTEGER, status INTEGER DEFAULT -1,"
                    + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, service_center TEXT,"
                    + " file_type INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, locked INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE rcs_threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT,"
                    + " date INTEGER DEFAULT 0, priority INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE rcs_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, name TEXT,"
                    + " subject TEXT, type INTEGER DEFAULT 0, status INTEGER DEFAULT 0, owner_addr TEXT,"
                    + " conversation_id TEXT, date INTEGER DEFAULT 0, server_subject TEXT,"
                    + " is_groupchat_notify_silent INTEGER DEFAULT 0, thread_type INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE rcs_group_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                    + " rcs_id TEXT, nickname TEXT, role INTEGER DEFAULT 0, status INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE rcs_group_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                    + " type INTEGER DEFAULT 0, address TEXT, date INTEGER DEFAULT 0, body TEXT, read INTEGER DEFAULT 1,"
                    + " status INTEGER DEFAULT 0, file_type INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE file_trans (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                    + " thread_id INTEGER, date INTEGER, file_name TEXT, file_size INTEGER, file_type TEXT,"
                    + " file_content TEXT, file_icon TEXT, transfer_status INTEGER, chat_type INTEGER)");
            db.execSQL("CREATE TABLE rcs_group_message_delivery_report (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " thread_id INTEGER)");
            db.execSQL("CREATE TABLE mark_info (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            // The favorites: copies of messages, each naming the message it came from in origin_id.
            db.execSQL("CREATE TABLE fav_sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, origin_id INTEGER, thread_id INTEGER,"
                    + " address TEXT, date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 1, type INTEGER,"
                    + " status INTEGER DEFAULT -1, subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
                    + " sub_id INTEGER DEFAULT -1)");
            db.execSQL("CREATE TABLE fav_mms (_id INTEGER PRIMARY KEY AUTOINCREMENT, origin_id INTEGER, thread_id INTEGER,"
                    + " date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 1, sub TEXT,"
                    + " sub_cs INTEGER, ct_t TEXT, m_type INTEGER, m_size INTEGER, locked INTEGER DEFAULT 0,"
                    + " sub_id INTEGER DEFAULT -1, text_only INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        schema = new DynamicSchema(helper.getWritableDatabase());
        return true;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static List<String> path(Uri uri) {
        return uri.getPathSegments();
    }

    private static boolean isNumber(String segment) {
        return segment != null && segment.matches("\\d+");
    }

    private static String and(String selection, String condition) {
        if (TextUtils.isEmpty(selection)) {
            return condition;
        }
        return condition == null ? selection : "(" + selection + ") AND (" + condition + ")";
    }

    /** The table, the condition fixed by the path and the row type that an insert there gets. */
    private static final class Target {
        String table;

        String condition;

        String typeColumn;

        int typeValue;

        long parentId = -1;
    }

    private static Target target(Uri uri) {
        List<String> segments = path(uri);
        String first = segments.isEmpty() ? null : segments.get(0);
        String last = segments.isEmpty() ? null : segments.get(segments.size() - 1);
        Target target = new Target();
        if ("sms".equals(uri.getAuthority())) {
            if (segments.size() > 2 || (first != null && !isNumber(first) && !SMS_FOLDERS.contains(first))) {
                return null;
            }
            target.table = "sms";
            target.typeColumn = "type";
            target.typeValue = first == null || isNumber(first) ? 0 : SMS_FOLDERS.indexOf(first);
        } else if ("mms".equals(uri.getAuthority())) {
            if (segments.size() == 2 && isNumber(first) && ("part".equals(last) || "addr".equals(last))) {
                target.table = last;
                target.parentId = Long.parseLong(first);
                target.condition = ("part".equals(last) ? "mid = " : "msg_id = ") + target.parentId;
                return target;
            }
            if ("part".equals(first) && segments.size() <= 2) {
                target.table = "part";
                target.condition = segments.size() == 2 && isNumber(last) ? "_id = " + last : null;
                return segments.size() == 2 && target.condition == null ? null : target;
            }
            if (segments.size() > 2 || (first != null && !isNumber(first) && !MMS_BOXES.contains(first))) {
                return null;
            }
            target.table = "pdu";
            target.typeColumn = "msg_box";
            target.typeValue = first == null || isNumber(first) ? 0 : MMS_BOXES.indexOf(first);
        } else if (uri.getAuthority().startsWith("fav-") && (first == null || isNumber(first) && segments.size() == 1)) {
            target.table = "fav-sms".equals(uri.getAuthority()) ? "fav_sms" : "fav_mms";
            target.condition = first == null ? null : "_id = " + first;
            return target;
        } else if ("fav-mms".equals(uri.getAuthority()) && FAV_SMS_PATHS.contains(first) && segments.size() <= 2) {
            // The text favorites as the multimedia favorites' host names them.
            target.table = "fav_sms";
            target.condition = segments.size() == 2 ? (isNumber(last) ? "_id = " + last : null) : null;
            return segments.size() == 2 && target.condition == null ? null : target;
        } else if ("rcsim".equals(uri.getAuthority()) && RCS_TABLES.containsKey(first) && segments.size() <= 2) {
            target.table = RCS_TABLES.get(first);
            target.condition = segments.size() == 2 ? (isNumber(last) ? "_id = " + last : null) : null;
            return segments.size() == 2 && target.condition == null ? null : target;
        } else {
            return null;
        }
        if (target.typeValue > 0) {
            target.condition = target.typeColumn + " = " + target.typeValue;
        }
        if (isNumber(last)) {
            target.condition = and(target.condition, "_id = " + last);
        } else if (segments.size() == 2) {
            return null;
        }
        return target;
    }

    // ---- threads ----

    private long canonicalId(SQLiteDatabase db, String address) {
        return canonicalId(db, address, true);
    }

    /** The canonical address id of the address; a new one, or -1 when create is false, if none matches. */
    private long canonicalId(SQLiteDatabase db, String address, boolean create) {
        String value = address == null ? "" : address.trim();
        boolean email = value.contains("@");
        try (Cursor cursor = db.rawQuery("SELECT _id, address FROM canonical_addresses", null)) {
            while (cursor.moveToNext()) {
                String known = cursor.getString(1);
                boolean same = email || known.contains("@") ? value.equalsIgnoreCase(known)
                        : PhoneNumberUtils.compare(value, known);
                if (same && (!TextUtils.isEmpty(value) || TextUtils.isEmpty(known))) {
                    return cursor.getLong(0);
                }
            }
        }
        if (!create) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("address", value);
        return db.insert("canonical_addresses", null, values);
    }

    private long getOrCreateThreadId(List<String> recipients) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            Set<Long> ids = new TreeSet<>();
            for (String recipient : recipients) {
                ids.add(canonicalId(db, recipient));
            }
            String recipientIds = TextUtils.join(" ", ids);
            long threadId;
            try (Cursor cursor = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?",
                    new String[] {recipientIds})) {
                threadId = cursor.moveToFirst() ? cursor.getLong(0) : -1;
            }
            if (threadId < 0) {
                ContentValues values = new ContentValues();
                values.put("recipient_ids", recipientIds);
                values.put("date", System.currentTimeMillis());
                values.put("type", ids.size() > 1 ? 1 : 0);
                threadId = db.insert("threads", null, values);
            }
            db.setTransactionSuccessful();
            return threadId;
        } finally {
            db.endTransaction();
        }
    }

    private long count(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /** Recomputes the thread's summary from its messages, or deletes it when it has none. */
    private void updateThread(long threadId) {
        SQLiteDatabase db = db();
        String id = String.valueOf(threadId);
        if (count("SELECT (SELECT COUNT(*) FROM sms WHERE thread_id = ?) + (SELECT COUNT(*) FROM pdu WHERE thread_id = ?)"
                + " + (SELECT COUNT(*) FROM chat WHERE thread_id = ?)", id, id, id) == 0) {
            db.delete("threads", "_id = ?", new String[] {id});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("message_count", count("SELECT (SELECT COUNT(*) FROM sms WHERE thread_id = ? AND type != 3)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id = ? AND msg_box != 3 AND " + MMS_SHOWN + ")", id, id));
        try (Cursor cursor = db.rawQuery("SELECT d, s, cs FROM (SELECT date AS d, body AS s, 0 AS cs FROM sms"
                + " WHERE thread_id = ? AND type != 3 UNION ALL SELECT date * 1000, sub, sub_cs FROM pdu"
                + " WHERE thread_id = ? AND msg_box != 3 AND " + MMS_SHOWN + ") ORDER BY d DESC LIMIT 1",
                new String[] {id, id})) {
            if (cursor.moveToFirst()) {
                values.put("date", cursor.getLong(0));
                values.put("snippet", cursor.getString(1));
                values.put("snippet_cs", cursor.getInt(2));
            } else {
                values.put("snippet", "");
            }
        }
        values.put("read", count("SELECT (SELECT COUNT(*) FROM sms WHERE thread_id = ? AND read = 0)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id = ? AND read = 0 AND msg_box = 1)", id, id) == 0 ? 1 : 0);
        values.put("error", count("SELECT COUNT(*) FROM sms WHERE thread_id = ? AND type = 5", id) > 0 ? 1 : 0);
        values.put("has_attachment", count("SELECT COUNT(*) FROM part WHERE mid IN (SELECT _id FROM pdu"
                + " WHERE thread_id = ?) AND ct NOT IN ('text/plain', 'application/smil')", id) > 0 ? 1 : 0);
        db.update("threads", values, "_id = ?", new String[] {id});
    }

    private Set<Long> threadIds(String table, String selection, String[] args) {
        Set<Long> ids = new LinkedHashSet<>();
        if (!"sms".equals(table) && !"pdu".equals(table) && !"chat".equals(table)) {
            return ids;
        }
        try (Cursor cursor = schema.run(() -> db().query(table, new String[] {"DISTINCT thread_id"}, selection, args,
                null, null, null), table)) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    ids.add(cursor.getLong(0));
                }
            }
        }
        return ids;
    }

    private void updateThreads(Set<Long> ids) {
        for (Long id : ids) {
            updateThread(id);
        }
    }

    private void deleteObsoleteThreads() {
        db().delete("threads", "_id NOT IN (SELECT thread_id FROM sms WHERE thread_id IS NOT NULL"
                + " UNION SELECT thread_id FROM pdu WHERE thread_id IS NOT NULL"
                + " UNION SELECT thread_id FROM chat WHERE thread_id IS NOT NULL)", null);
    }

    /**
     * Announces a change as Android's telephony provider does: on the changed URI and on the content roots it
     * touches (a change through mms-sms touches the sms and mms rows too), whose observers hear all below them.
     */
    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        if ("mms-sms".equals(uri.getAuthority())) {
            getContext().getContentResolver().notifyChange(SMS_URI, null);
            getContext().getContentResolver().notifyChange(MMS_URI, null);
        }
        getContext().getContentResolver().notifyChange(MMS_SMS_URI, null);
        getContext().getContentResolver().notifyChange(CONVERSATIONS_URI, null);
    }

    /** The content root a cursor is tagged with, as Android's provider tags them: content://sms, content://mms, content://mms-sms/. */
    private static Uri root(Uri uri) {
        return "mms-sms".equals(uri.getAuthority()) ? MMS_SMS_URI : Uri.parse("content://" + uri.getAuthority());
    }

    // ---- the messages of threads, sms and mms together ----

    private String messagesView() {
        Set<String> all = new LinkedHashSet<>(schema.columns("sms"));
        all.addAll(schema.columns("pdu"));
        all.remove("err_type");
        StringBuilder sms = new StringBuilder("SELECT 'sms' AS transport_type, date AS normalized_date, NULL AS err_type");
        StringBuilder mms = new StringBuilder("SELECT 'mms' AS transport_type, date * 1000 AS normalized_date,"
                + " (SELECT err_type FROM pending_msgs WHERE msg_id = pdu._id) AS err_type");
        for (String column : all) {
            sms.append(", ").append(schema.columns("sms").contains(column) ? column : "NULL").append(" AS ").append(column);
            mms.append(", ").append(schema.columns("pdu").contains(column) ? column : "NULL").append(" AS ").append(column);
        }
        return "(" + sms + " FROM sms UNION ALL " + mms + " FROM pdu WHERE " + MMS_SHOWN + ")";
    }

    private Cursor queryMessages(String[] projection, String selection, String[] args, String sortOrder) {
        return schema.run(() -> db().query(messagesView(), projection, selection, args, null, null, sortOrder),
                "sms", "pdu");
    }

    // ---- ContentProvider ----

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = doQuery(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), root(uri));
        }
        return cursor;
    }

    private Cursor doQuery(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> segments = path(uri);
        String first = segments.isEmpty() ? "" : segments.get(0);
        String second = segments.size() > 1 ? segments.get(1) : null;
        if ("sms".equals(uri.getAuthority()) && "conversations".equals(first)) {
            if (isNumber(second)) {
                return schema.run(() -> db().query("sms", projection, and(selection, "thread_id = " + second), args,
                        null, null, sortOrder), "sms");
            }
            return schema.run(() -> db().query("(SELECT thread_id, COUNT(*) AS msg_count, (SELECT body FROM sms AS s"
                    + " WHERE s.thread_id = sms.thread_id ORDER BY date DESC LIMIT 1) AS snippet FROM sms"
                    + " GROUP BY thread_id)", projection, selection, args, null, null, sortOrder), "sms");
        }
        if ("mms-sms".equals(uri.getAuthority())) {
            return queryMmsSms(uri, first, second, projection, selection, args, sortOrder);
        }
        if ("rcsim".equals(uri.getAuthority()) && !RCS_TABLES.containsKey(first)) {
            return queryRcs(first, second, projection, selection, args, sortOrder);
        }
        Target target = target(uri);
        if (target == null) {
            return null;
        }
        String where = and(selection, target.condition);
        return schema.run(() -> db().query(target.table, projection, where, args, null, null, sortOrder), target.table);
    }

    /**
     * rcs_conversations: the RCS threads, a group's with its thread_id and name; get_rcs_thread/ADDRESS:
     * the RCS thread of an address (rcs_thread_id); get_contact_address_by_threads: the canonical
     * addresses (an RCS thread names its party by their ids in recipient_ids); search: the groups.
     */
    private Cursor queryRcs(String first, String second, String[] projection, String selection, String[] args,
            String sortOrder) {
        switch (first) {
            case "rcs_conversations":
                return schema.run(() -> db().query("(SELECT rcs_threads.*, rcs_groups.thread_id AS thread_id,"
                        + " rcs_groups.name AS name FROM rcs_threads LEFT JOIN rcs_groups"
                        + " ON rcs_groups.name = rcs_threads.recipient_ids)", projection, selection, args, null, null,
                        sortOrder), "rcs_threads");
            case "get_rcs_thread": {
                long canonical = second == null ? -1 : canonicalId(db(), second, false);
                return db().rawQuery("SELECT _id AS rcs_thread_id FROM rcs_threads WHERE recipient_ids = ?",
                        new String[] {String.valueOf(canonical)});
            }
            case "get_contact_address_by_threads":
                return db().query("canonical_addresses", projection, selection, args, null, null, sortOrder);
            case "search":
                // The groups as the group search reads them: _id, thread_id, name and thread_type at 0, 1, 6
                // and 14; subject and server_subject by name.
                return schema.run(() -> db().query("(SELECT _id, thread_id, NULL AS sc_group_id,"
                        + " NULL AS global_group_id, NULL AS chat_uri, date, name, subject, type, status, owner_addr,"
                        + " server_subject, is_groupchat_notify_silent, conversation_id, thread_type FROM rcs_groups)",
                        projection, selection, args, null, null, sortOrder), "rcs_groups");
            default:
                return null;
        }
    }

    private Cursor queryMmsSms(Uri uri, String first, String second, String[] projection, String selection,
            String[] args, String sortOrder) {
        switch (first) {
            case "conversations":
                if (isNumber(second)) {
                    return queryMessages(projection, and(selection, "thread_id = " + second), args,
                            sortOrder == null ? "normalized_date ASC" : sortOrder);
                }
                return schema.run(() -> db().query("threads", projection, selection, args, null, null,
                        sortOrder == null ? "date DESC" : sortOrder), "threads");
            case "threadID": {
                List<String> recipients = uri.getQueryParameters("recipient");
                MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
                if (!recipients.isEmpty()) {
                    cursor.addRow(new Object[] {getOrCreateThreadId(recipients)});
                }
                return cursor;
            }
            case "canonical-address":
                if (!isNumber(second)) {
                    return null;
                }
                return db().query("canonical_addresses", projection, and(selection, "_id = " + second), args, null,
                        null, sortOrder);
            case "canonical-addresses":
                return db().query("canonical_addresses", projection, selection, args, null, null, sortOrder);
            case "pending":
                return schema.run(() -> db().query("pending_msgs", projection, selection, args, null, null, sortOrder),
                        "pending_msgs");
            case "locked":
                return queryMessages(projection == null ? new String[] {"_id"} : projection,
                        and(selection, isNumber(second) ? "locked = 1 AND thread_id = " + second : "locked = 1"), args,
                        sortOrder);
            case "draft":
                return queryMessages(projection, and(selection, "(transport_type = 'sms' AND type = 3)"
                        + " OR (transport_type = 'mms' AND msg_box = 3)"), args, sortOrder);
            case "undelivered":
                return queryMessages(projection, and(selection, "(transport_type = 'sms' AND type IN (4, 5, 6))"
                        + " OR (transport_type = 'mms' AND msg_box = 4)"), args, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        if ("mms-sms".equals(uri.getAuthority())) {
            if (!"pending".equals(path(uri).isEmpty() ? "" : path(uri).get(0))) {
                return null;
            }
            schema.ensure("pending_msgs", values);
            long id = db().insert("pending_msgs", null, values);
            return id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }
        Target target = target(uri);
        if (target == null || target.condition != null && target.condition.startsWith("_id =")) {
            return null;
        }
        if (uri.getBooleanQueryParameter(PARA_SPACE, false) && Arrays.asList("sms", "pdu", "chat").contains(target.table)) {
            // A message written for the parallel space (the app's is_para_space flag) is kept as the space's.
            values.put(PARA_SPACE, 1);
        }
        if (target.table.startsWith("fav_")) {
            return "fav_sms_no_original".equals(path(uri).isEmpty() ? "" : path(uri).get(0))
                    ? insertRow("content://fav-mms/sms", target.table, values) : insertFavorites(uri, target.table, values);
        }
        if ("part".equals(target.table) || "addr".equals(target.table)) {
            return insertChild(target, values);
        }
        if ("rcsim".equals(uri.getAuthority())) {
            return insertRcs(path(uri).get(0), target.table, values);
        }
        int type = target.typeValue > 0 ? target.typeValue
                : values.getAsInteger(target.typeColumn) != null ? values.getAsInteger(target.typeColumn) : 1;
        values.put(target.typeColumn, type);
        boolean sms = "sms".equals(target.table);
        if (!values.containsKey("date")) {
            values.put("date", sms ? System.currentTimeMillis() : System.currentTimeMillis() / 1000L);
        }
        if (!values.containsKey("read")) {
            values.put("read", type == 1 ? 0 : 1);
        }
        Long threadId = values.getAsLong("thread_id");
        if (threadId == null || threadId <= 0) {
            if (sms) {
                threadId = getOrCreateThreadId(Arrays.asList(values.getAsString("address")));
                values.put("thread_id", threadId);
            } else {
                values.remove("thread_id");
            }
        }
        schema.ensure(target.table, values);
        long id = db().insert(target.table, null, values);
        if (id < 0) {
            return null;
        }
        if (threadId != null && threadId > 0) {
            updateThread(threadId);
        }
        Uri result = Uri.parse("content://" + uri.getAuthority() + "/" + id);
        notifyChange(result);
        return result;
    }

    /**
     * Copies the messages named by fav_ids (comma separated) of the kind fav_type ("sms-multy",
     * "mms-multy" or "chat-multy") into the favorites, with the columns both tables hold.
     */
    private Uri insertFavorites(Uri uri, String table, ContentValues values) {
        String type = values.getAsString("fav_type");
        String ids = values.getAsString("fav_ids");
        String source = "mms-multy".equals(type) ? "pdu" : "chat-multy".equals(type) ? "chat" : "sms";
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        Set<String> sourceColumns = new LinkedHashSet<>();
        try (Cursor cursor = db().rawQuery("PRAGMA table_info(" + source + ")", null)) {
            while (cursor.moveToNext()) {
                sourceColumns.add(cursor.getString(1));
            }
        }
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                String column = cursor.getString(1);
                if (!"_id".equals(column) && sourceColumns.contains(column)) {
                    columns.add(column);
                }
            }
        }
        String[] args = ids.split(",");
        String list = TextUtils.join(", ", columns);
        db().execSQL("INSERT INTO " + table + " (origin_id, " + list + ") SELECT _id, " + list + " FROM " + source
                + " WHERE _id IN (" + TextUtils.join(",", java.util.Collections.nCopies(args.length, "?")) + ")",
                args);
        notifyChange(uri);
        return uri;
    }

    /**
     * A chat message without a thread gets the thread of its address, as an sms does, and its party an
     * RCS thread; a group without a thread gets the next group thread id, and an RCS thread named by
     * the group's name.
     */
    private Uri insertRcs(String path, String table, ContentValues values) {
        Long threadId = values.getAsLong("thread_id");
        if ("chat".equals(table) && (threadId == null || threadId <= 0)) {
            values.put("thread_id", getOrCreateThreadId(Arrays.asList(values.getAsString("address"))));
        }
        if ("chat".equals(table) && !values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        if ("rcs_groups".equals(table) && threadId == null) {
            values.put("thread_id", count("SELECT IFNULL(MAX(thread_id), 0) + 1 FROM rcs_groups"));
        }
        Uri result = insertRow("content://rcsim/" + path, table, values);
        if (result != null && "chat".equals(table)) {
            try (Cursor cursor = db().rawQuery("SELECT recipient_ids FROM threads WHERE _id = ?",
                    new String[] {values.getAsString("thread_id")})) {
                ensureRcsThread(cursor.moveToFirst() ? cursor.getString(0) : null);
            }
        } else if (result != null && "rcs_groups".equals(table)) {
            ensureRcsThread(values.getAsString("name"));
        }
        return result;
    }

    private void ensureRcsThread(String recipientIds) {
        if (recipientIds != null && count("SELECT COUNT(*) FROM rcs_threads WHERE recipient_ids = ?", recipientIds) == 0) {
            ContentValues values = new ContentValues();
            values.put("recipient_ids", recipientIds);
            values.put("date", System.currentTimeMillis());
            db().insert("rcs_threads", null, values);
        }
    }

    private Uri insertRow(String base, String table, ContentValues values) {
        schema.ensure(table, values);
        long id = db().insert(table, null, values);
        if (id < 0) {
            return null;
        }
        Uri result = Uri.parse(base + "/" + id);
        notifyChange(result);
        return result;
    }

    private Uri insertChild(Target target, ContentValues values) {
        if (target.parentId < 0) {
            return null;
        }
        boolean part = "part".equals(target.table);
        values.put(part ? "mid" : "msg_id", target.parentId);
        String type = values.getAsString("ct");
        if (part && !values.containsKey("_data") && !"text/plain".equals(type) && !"application/smil".equals(type)) {
            File dir = new File(getContext().getFilesDir(), "parts");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            values.put("_data", new File(dir, "PART_" + System.nanoTime()).getAbsolutePath());
        }
        schema.ensure(target.table, values);
        long id = db().insert(target.table, null, values);
        if (id < 0) {
            return null;
        }
        if (part) {
            for (Long threadId : threadIds("pdu", "_id = " + target.parentId, null)) {
                updateThread(threadId);
            }
        }
        Uri result = Uri.parse("content://mms/" + (part ? "part/" : target.parentId + "/addr/") + id);
        notifyChange(result);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null || values.size() == 0) {
            return 0;
        }
        int count;
        if ("mms-sms".equals(uri.getAuthority())) {
            count = updateMmsSms(uri, values, selection, selectionArgs);
        } else {
            Target target = target(uri);
            if (target == null) {
                return 0;
            }
            String where = and(selection, target.condition);
            Set<Long> threads = threadIds(target.table, where, selectionArgs);
            schema.ensure(target.table, values);
            count = schema.run(() -> db().update(target.table, values, where, selectionArgs), target.table);
            if (values.containsKey("thread_id") && values.getAsLong("thread_id") != null) {
                threads.add(values.getAsLong("thread_id"));
            }
            updateThreads(threads);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private int updateMmsSms(Uri uri, ContentValues values, String selection, String[] args) {
        List<String> segments = path(uri);
        String first = segments.isEmpty() ? "" : segments.get(0);
        String second = segments.size() > 1 ? segments.get(1) : null;
        if ("pending".equals(first)) {
            schema.ensure("pending_msgs", values);
            return schema.run(() -> db().update("pending_msgs", values, selection, args), "pending_msgs");
        }
        if (!"conversations".equals(first)) {
            return 0;
        }
        if ("true".equals(uri.getQueryParameter("update_threads"))) {
            schema.ensure("threads", values);
            String where = isNumber(second) ? and(selection, "_id = " + second) : selection;
            return schema.run(() -> db().update("threads", values, where, args), "threads");
        }
        String where = isNumber(second) ? and(selection, "thread_id = " + second) : selection;
        int count = 0;
        for (String table : new String[] {"sms", "pdu"}) {
            Set<Long> threads = threadIds(table, where, args);
            schema.ensure(table, values);
            count += schema.run(() -> db().update(table, values, where, args), table);
            updateThreads(threads);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        if ("mms-sms".equals(uri.getAuthority())) {
            count = deleteMmsSms(uri, selection, selectionArgs);
        } else if ("sms".equals(uri.getAuthority()) && "conversations".equals(path(uri).isEmpty() ? "" : path(uri).get(0))) {
            String second = path(uri).size() > 1 ? path(uri).get(1) : null;
            count = deleteMessages("sms", isNumber(second) ? and(selection, "thread_id = " + second) : selection,
                    selectionArgs);
        } else {
            Target target = target(uri);
            if (target == null) {
                return 0;
            }
            count = deleteMessages(target.table, and(selection, target.condition), selectionArgs);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private int deleteMmsSms(Uri uri, String selection, String[] args) {
        List<String> segments = path(uri);
        String first = segments.isEmpty() ? "" : segments.get(0);
        String second = segments.size() > 1 ? segments.get(1) : null;
        if ("pending".equals(first)) {
            return schema.run(() -> db().delete("pending_msgs", selection, args), "pending_msgs");
        }
        if (!"conversations".equals(first)) {
            return 0;
        }
        if ("obsolete".equals(second)) {
            int before = (int) count("SELECT COUNT(*) FROM threads");
            deleteObsoleteThreads();
            return before - (int) count("SELECT COUNT(*) FROM threads");
        }
        String where = isNumber(second) ? and(selection, "thread_id = " + second) : selection;
        int count = deleteMessages("sms", where, args) + deleteMessages("pdu", where, args);
        if (isNumber(second)) {
            count += db().delete("threads", "_id = ? AND _id NOT IN (SELECT thread_id FROM sms WHERE thread_id"
                    + " IS NOT NULL UNION SELECT thread_id FROM pdu WHERE thread_id IS NOT NULL"
                    + " UNION SELECT thread_id FROM chat WHERE thread_id IS NOT NULL)", new String[] {second});
        } else if (selection == null) {
            deleteObsoleteThreads();
        }
        return count;
    }

    private int deleteMessages(String table, String where, String[] args) {
        Set<Long> threads = threadIds(table, where, args);
        if ("pdu".equals(table)) {
            List<String> ids = new ArrayList<>();
            try (Cursor cursor = schema.run(() -> db().query("pdu", new String[] {"_id"}, where, args, null, null,
                    null), "pdu")) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            }
            for (String id : ids) {
                deleteMessages("part", "mid = " + id, null);
                db().delete("addr", "msg_id = ?", new String[] {id});
            }
        }
        if ("part".equals(table)) {
            try (Cursor cursor = schema.run(() -> db().query("part", new String[] {"_data", "mid"}, where, args, null,
                    null, null), "part")) {
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        new File(cursor.getString(0)).delete();
                    }
                    threads.addAll(threadIds("pdu", "_id = " + cursor.getLong(1), null));
                }
            }
        }
        int count = schema.run(() -> db().delete(table, where, args), table);
        updateThreads(threads);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        Target target = target(uri);
        if (target == null || !"part".equals(target.table) || target.parentId >= 0 || target.condition == null) {
            return null;
        }
        try (Cursor cursor = db().query("part", new String[] {"ct"}, target.condition, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * getTpBackupRestorePath: the directory of the RCS files (PATH), which a backup copies;
     * unZipRcsCloneFiles: unpacks the archives that a restore put there; method_pin_up_rcs: pins
     * (pin_up) or unpins the RCS threads rcs_thread_ids and the threads xms_thread_ids;
     * method_remove_all_para_space_message: removes the parallel space's messages (those written through a
     * URI with is_para_space=true); method_remove_all_privacy_message: removes the privacy messages
     * (privacy_mode 2).
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        switch (method) {
            case "getTpBackupRestorePath": {
                Bundle result = new Bundle();
                result.putString("PATH", rcsDir().getAbsolutePath());
                return result;
            }
            case "unZipRcsCloneFiles":
                unzipCloneFiles();
                return null;
            case "method_pin_up_rcs": {
                ContentValues values = new ContentValues();
                values.put("priority", extras != null && extras.getBoolean("pin_up") ? 2 : 0);
                schema.ensure("threads", values);
                for (String table : new String[] {"rcs_threads", "threads"}) {
                    long[] ids = extras == null ? null : extras.getLongArray("rcs_threads".equals(table)
                            ? "rcs_thread_ids" : "xms_thread_ids");
                    for (long id : ids == null ? new long[0] : ids) {
                        db().update(table, values, "_id = ?", new String[] {String.valueOf(id)});
                    }
                }
                notifyChange(Uri.parse("content://rcsim/rcs_conversations"));
                return null;
            }
            case "method_remove_all_para_space_message":
                return removeMessages(PARA_SPACE + " = 1");
            case "method_remove_all_privacy_message":
                return removeMessages("privacy_mode = 2");
            default:
                return null;
        }
    }

    /** Removes the messages (sms, mms and chat) that the condition names, and tells the caller it is done (call_result). */
    private Bundle removeMessages(String condition) {
        int count = 0;
        for (String table : new String[] {"sms", "pdu", "chat"}) {
            count += deleteMessages(table, condition, null);
        }
        if (count > 0) {
            notifyChange(MMS_SMS_URI);
        }
        Bundle result = new Bundle();
        result.putBoolean("call_result", true);
        return result;
    }

    private File rcsDir() {
        File dir = new File(getContext().getFilesDir(), "rcs");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        return dir;
    }

    private void unzipCloneFiles() {
        File dir = rcsDir();
        File[] archives = dir.listFiles((parent, name) -> name.endsWith(".zip"));
        for (File archive : archives == null ? new File[0] : archives) {
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    File out = new File(dir, entry.getName());
                    if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                    } else if (out.getParentFile().isDirectory() || out.getParentFile().mkdirs()) {
                        Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (IOException e) {
                continue; // a damaged archive stays where it is
            }
            archive.delete();
        }
    }

    /**
     * rcsim/file_trans_content/#: the file of a transfer. Written, it is the provider's own copy in
     * its RCS directory, which the row's file_content then names; read, the file that file_content names.
     */
    private ParcelFileDescriptor openTransferFile(String id, String mode) throws FileNotFoundException {
        String content;
        String name;
        try (Cursor cursor = db().query("file_trans", new String[] {"file_content", "file_name"}, "_id = ?",
                new String[] {id}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("no file transfer " + id);
            }
            content = cursor.getString(0);
            name = cursor.getString(1);
        }
        File file;
        if (mode.contains("w")) {
            File dir = new File(rcsDir(), id);
            String fileName = !TextUtils.isEmpty(name) ? name : content != null ? content : id;
            file = new File(dir, new File(fileName).getName());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new FileNotFoundException(dir.toString());
            }
            ContentValues values = new ContentValues();
            values.put("file_content", file.getAbsolutePath());
            db().update("file_trans", values, "_id = ?", new String[] {id});
        } else if (content != null) {
            file = new File(content);
        } else {
            throw new FileNotFoundException("no file for transfer " + id);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = path(uri);
        if ("rcsim".equals(uri.getAuthority()) && segments.size() == 2 && "file_trans_content".equals(segments.get(0))
                && isNumber(segments.get(1))) {
            return openTransferFile(segments.get(1), mode);
        }
        Target target = target(uri);
        if (target == null || !"part".equals(target.table) || target.parentId >= 0 || target.condition == null) {
            throw new FileNotFoundException(uri.toString());
        }
        String data;
        try (Cursor cursor = db().query("part", new String[] {"_data"}, target.condition, null, null, null, null)) {
            data = cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        if (data == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(data);
        try {
            if (mode.contains("w") && !file.exists() && !file.createNewFile()) {
                throw new FileNotFoundException(data);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(data);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
