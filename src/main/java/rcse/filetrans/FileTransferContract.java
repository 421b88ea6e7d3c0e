/*
 * Gives read and update access to the file transfer content URI through QueryUtils, turning a null
 * resolver or a caught query exception into a null cursor and refusing updates that lack values or
 * a selection.
 */
package rcse.filetrans;

import localsearch.QueryUtils;

import com.hihonor.cspcommon.CspLog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public final class FileTransferContract implements BaseColumns {
    public static final Uri fileTransferUri = Uri.parse("content://rcsim/file_trans");

    public static Cursor queryWithArgs(ContentResolver resolver, String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        if (resolver == null) {
            return null;
        }
        try {
            cursor = QueryUtils.query(resolver, fileTransferUri, projection, selection, selectionArgs, null);
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            CspLog.d("RcseTelephonyExt", "query error");
        }
        return cursor;
    }

    public static Cursor query(ContentResolver resolver, String[] projection, String selection) {
        return queryWithArgs(resolver, projection, selection, null);
    }

    public static int update(ContentResolver resolver, ContentValues values, String selection, String[] selectionArgs) {
        // Returns 0 without reaching the provider when values or selection is empty, so an update
        // can never cover every row.
        if (resolver == null || values == null || values.keySet().size() <= 0 || TextUtils.isEmpty(selection)) {
            return 0;
        }
        return QueryUtils.update(resolver, fileTransferUri, values, selection, selectionArgs);
    }
}
