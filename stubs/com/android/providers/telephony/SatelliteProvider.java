package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the phone's satellite message store (the "hnsatellite" provider of the vendor
 * telephony, another program on a phone, not built here). Satellite messages live in one SQLite
 * table: the outbox, inbox and draft paths insert with their box type (4, 1, 3) and list the
 * messages of that box; satellite_messages[/#] and satellite_threads/# (the messages of a thread)
 * answer queries, updates and deletes; satellite_locked_message updates the locked flag. The files
 * of satellite messages (satellite_files[/#], satellite_compressed_files[/#]) are rows whose data
 * lies in a file of the provider, opened through openFile. Columns beyond the core ones are added
 * when a caller first writes or names them (DynamicSchema).
 */
public class SatelliteProvider extends ContentProvider {
    public static final String AUTHORITY = "hnsatellite";

    private static final int MESSAGES = 1;

    private static final int MESSAGE_ID = 2;

    private static final int OUTBOX = 3;

    private static final int INBOX = 4;

    private static final int DRAFT = 5;

    private static final int DRAFT_THREAD = 6;

    private static final int THREAD = 7;

    private static final int FILES = 8;

    private static final int FILE_ID = 9;

    private static final int LOCKED = 10;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "satellite_messages", MESSAGES);
        MATCHER.addURI(AUTHORITY, "satellite_messages/#", MESSAGE_ID);
        MATCHER.addURI(AUTHORITY, "satellite_outbox", OUTBOX);
        MATCHER.addURI(AUTHORITY, "satellite_inbox", INBOX);
        MATCHER.addURI(AUTHORITY, "satellite_draft", DRAFT);
        MATCHER.addURI(AUTHORITY, "satellite_draft/#", DRAFT_THREAD);
        MATCHER.addURI(AUTHORITY, "satellite_threads/#", THREAD);
        MATCHER.addURI(AUTHORITY, "satellite_files", FILES);
        MATCHER.addURI(AUTHORITY, "satellite_files/#", FILE_ID);
        MATCHER.addURI(AUTHORITY, "satellite_compressed_files", FILES);
        MATCHER.addURI(AUTHORITY, "satellite_compressed_files/#", FILE_ID);
        MATCHER.addURI(AUTHORITY, "satellite_locked_message", LOCKED);
    }

    private SQLiteOpenHelper helper;

    private DynamicSchema schema;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "satellite.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " transport_type TEXT DEFAULT 'sms', thread_id INTEGER DEFAULT 0, address TEXT, body TEXT,"
                    + " sub_id INTEGER DEFAULT -1, date INTEGER DEFAULT 0, date_sent INTEGER DEFAULT 0,"
                    + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, type INTEGER, status INTEGER DEFAULT -1,"
                    + " locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, protocol INTEGER DEFAULT 0,"
                    + " network_type INTEGER DEFAULT 0, attachment TEXT, longitude REAL, latitude REAL,"
                    + " file_type INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER DEFAULT 0,"
                    + " _data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        schema = new DynamicSchema(helper.getWritableDatabase());
        return true;
    }

    private static String table(int match) {
        return match == FILES || match == FILE_ID ? "files" : "messages";
    }

    /** The selection of the path (its box, thread or row) joined with the caller's. */
    private static String where(int match, Uri uri, String selection) {
        String own;
        switch (match) {
            case MESSAGE_ID:
            case FILE_ID:
                own = "_id = " + ContentUris.parseId(uri);
                break;
            case THREAD:
            case DRAFT_THREAD:
                own = "thread_id = " + ContentUris.parseId(uri) + (match == DRAFT_THREAD ? " AND type = 3" : "");
                break;
            case OUTBOX:
                own = "type = 4";
                break;
            case INBOX:
                own = "type = 1";
                break;
            case DRAFT:
                own = "type = 3";
                break;
            default:
                own = null;
                break;
        }
        if (TextUtils.isEmpty(own)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? own : "(" + own + ") AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        String table = table(match);
        Cursor cursor = schema.run(() -> helper.getReadableDatabase().query(table, projection,
                where(match, uri, selection), selectionArgs, null, null, sortOrder), table);
        cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + AUTHORITY));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        if (match == OUTBOX || match == INBOX || match == DRAFT) {
            row.put("type", match == OUTBOX ? 4 : match == INBOX ? 1 : 3);
        }
        String table = table(match);
        schema.ensure(table, row);
        long id = helper.getWritableDatabase().insert(table, null, row);
        if (id < 0) {
            return null;
        }
        if ("files".equals(table)) {
            ContentValues data = new ContentValues();
            data.put("_data", new File(getContext().getFilesDir(), "satellite_file_" + id).getPath());
            helper.getWritableDatabase().update(table, data, "_id = " + id, null);
        }
        notifyChange();
        String path = "files".equals(table) ? "satellite_files" : "satellite_messages";
        return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + path), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH || values == null) {
            return 0;
        }
        String table = table(match);
        schema.ensure(table, values);
        int count = schema.run(() -> helper.getWritableDatabase().update(table, values,
                where(match, uri, selection), selectionArgs), table);
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return 0;
        }
        String table = table(match);
        int count = schema.run(() -> helper.getWritableDatabase().delete(table,
                where(match, uri, selection), selectionArgs), table);
        notifyChange();
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != FILE_ID) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(getContext().getFilesDir(), "satellite_file_" + ContentUris.parseId(uri));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == UriMatcher.NO_MATCH ? null : "vnd.android-dir/hnsatellite";
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY), null);
    }
}
