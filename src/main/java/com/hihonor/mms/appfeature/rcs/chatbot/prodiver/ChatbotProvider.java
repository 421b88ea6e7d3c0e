/*
 * Exposes the chatbots and specific_chatbots SQLite tables through one content provider, picking
 * the table by the URI's authority alone. URIs with any other authority get null, zero or no
 * change. The database comes from a shared helper fetched in onCreate, which every other method
 * relies on. Inserts and updates on the chatbots table, and every committed batch, notify
 * observers of ChatbotUri.chatbotUri with an operation_method query parameter naming the
 * operation. Deletes and specific_chatbots writes notify no one. applyBatch runs its operations
 * back through these same methods inside one transaction.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.prodiver;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.mms.appfeature.rcs.chatbot.db.MaapDatabaseHelper;

import chatbot.ChatbotUri;

import app.media.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Chatbot prodiver
 */
public class ChatbotProvider extends ContentProvider {

    /**
     * table name
     */
    public static final String TABLE_NAME = "chatbots";

    /**
     * specific table name
     */
    public static final String SPECIFIC_TABLE_NAME = "specific_chatbots";

    /**
     * AUTHORITY PATH
     */
    public static final String AUTHORITY = "com.android.mms.maap.chatbot";

    /**
     * AUTHORITY PATH
     */
    public static final String SPECIFIC_AUTHORITY = "com.android.mms.maap.specific_chatbots";

    private static final String CONTENT = "content://";

    private static final int URI_ALL_CHATBOT = 0;

    private static final int URI_ALL_SPECIFIC_CHATBOTS = 1;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, null, URI_ALL_CHATBOT);
        URI_MATCHER.addURI(SPECIFIC_AUTHORITY, null, URI_ALL_SPECIFIC_CHATBOTS);
    }

    private static final String TAG = "ChatbotProvider";

    /**
     * Shared helper instance assigned in onCreate; every query, write and batch opens its database
     * through it.
     */
    private SQLiteOpenHelper mOpenHelper;

    /**
     * Name of the query parameter that tells observers which operation caused a change
     * notification.
     */
    private static final String METHOD_STR = "operation_method";

    @Override
    public boolean onCreate() {
        mOpenHelper = MaapDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LogUtils.logVerbose(TAG, "query method");
        // Both tables are read through the writable database; an unmatched URI returns null rather
        // than an empty cursor.
        switch (URI_MATCHER.match(uri)) {
            case URI_ALL_CHATBOT:
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                return db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
            case URI_ALL_SPECIFIC_CHATBOTS:
                SQLiteDatabase specificDb = mOpenHelper.getWritableDatabase();
                return specificDb.query(SPECIFIC_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
            default:
                break;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Reports an empty MIME type for every URI, matched or not.
        return "";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtils.logVerbose(TAG, "update method");
        int effect = 0;
        switch (URI_MATCHER.match(uri)) {
            case URI_ALL_CHATBOT:
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                effect = db.update(TABLE_NAME, values, selection, selectionArgs);
                // Notifies only when rows actually changed. The notification URI carries the
                // selection and its arguments so observers can tell which rows were touched. For
                // example, selection "_id=?" with args {"7"} adds selection=_id=? and
                // selectionArgs=[7], the latter from Arrays.toString, both URL-encoded by the
                // builder.
                if (effect > 0) {
                    Uri notifyUri = ChatbotUri.chatbotUri.buildUpon().appendQueryParameter(METHOD_STR, "update")
                        .build();
                    if (!TextUtils.isEmpty(selection)) {
                        notifyUri = notifyUri.buildUpon()
                            .appendQueryParameter("selection", selection)
                            .build();
                    }
                    if (selectionArgs != null && selectionArgs.length > 0) {
                        notifyUri = notifyUri.buildUpon()
                            .appendQueryParameter("selectionArgs", Arrays.toString(selectionArgs))
                            .build();
                    }
                    getContext().getContentResolver().notifyChange(notifyUri, null);
                }
                break;
            // Updates to the specific table return the count without sending any notification.
            case URI_ALL_SPECIFIC_CHATBOTS:
                SQLiteDatabase specificDb = mOpenHelper.getWritableDatabase();
                effect = specificDb.update(SPECIFIC_TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                break;
        }
        return effect;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LogUtils.logVerbose(TAG, "insert method");
        Uri rowUri = null;
        switch (URI_MATCHER.match(uri)) {
            case URI_ALL_CHATBOT:
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // CONFLICT_REPLACE replaces a row that clashes on a unique constraint instead of
                // failing. A failed insert yields -1, which the <= 0 check turns into a null
                // result.
                long rowId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (rowId <= 0) {
                    return null;
                }
                rowUri = Uri.parse(CONTENT + AUTHORITY + "/id/" + rowId);
                // Observers receive the new row id as a query parameter alongside
                // operation_method=insert.
                Uri notifyUri = ChatbotUri.chatbotUri.buildUpon()
                    .appendQueryParameter(METHOD_STR, "insert")
                    .appendQueryParameter("rowId", "" + rowId)
                    .build();
                getContext().getContentResolver().notifyChange(notifyUri, null);
                break;
            case URI_ALL_SPECIFIC_CHATBOTS:
                SQLiteDatabase specificDb = mOpenHelper.getWritableDatabase();
                long specificRowId = specificDb.insertWithOnConflict(SPECIFIC_TABLE_NAME, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                if (specificRowId <= 0) {
                    return null;
                }
                // Same row URI scheme under the specific authority, but no change notification is
                // sent.
                rowUri = Uri.parse(CONTENT + SPECIFIC_AUTHORITY + "/id/" + specificRowId);
                break;
            default:
                break;
        }
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.logVerbose(TAG, "delete method");
        switch (URI_MATCHER.match(uri)) {
            case URI_ALL_CHATBOT:
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // Returns the deleted row count with no notification; unmatched URIs return 0.
                return db.delete(TABLE_NAME, selection, selectionArgs);
            case URI_ALL_SPECIFIC_CHATBOTS:
                SQLiteDatabase specificDb = mOpenHelper.getWritableDatabase();
                return specificDb.delete(SPECIFIC_TABLE_NAME, selection, selectionArgs);
            default:
                break;
        }
        return 0;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
        throws OperationApplicationException {
        // A null list returns null, not an empty array.
        if (operations == null) {
            return null;
        }
        ContentProviderResult[] results = null;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // 得到操作的条数
            int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            // 对每一项进行操作
            for (int i = 0; i < numOperations; i++) {
                // Each operation gets the results filled so far, so it can back-reference earlier
                // rows. It runs through this provider's insert, update or delete, which use the
                // same database and so join the open transaction. If any operation throws,
                // setTransactionSuccessful is skipped and the whole batch rolls back without the
                // batch notification.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // 设置事务是成功的
            db.setTransactionSuccessful();
            // One notification covers the whole batch, whatever tables it touched.
            Uri notifyUri = ChatbotUri.chatbotUri.buildUpon().appendQueryParameter(METHOD_STR, "applyBatch").build();
            getContext().getContentResolver().notifyChange(notifyUri, null);
        } finally {
            // Runs on success and failure alike; it commits only if the transaction was marked
            // successful, otherwise it rolls back.
            db.endTransaction();
        }
        return results;
    }
}
