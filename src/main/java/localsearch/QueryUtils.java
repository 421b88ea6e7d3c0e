package localsearch;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

/**
 * Content provider access that never lets a provider's failure reach the caller: a query that fails
 * returns null, an insert null, an update or delete -1, a call null. Failures are logged; a full
 * or failing storage also tells the user.
 */
public class QueryUtils {
    private static final String TAG = "QueryUtils";

    protected QueryUtils() {
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (context == null) {
            return null;
        }
        return query(context.getContentResolver(), uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (resolver == null || uri == null) {
            return null;
        }
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            CspLog.e(TAG, "query " + uri.getAuthority() + " failed: " + e.getClass().getSimpleName());
            return null;
        }
    }

    public static Cursor contextQuery(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return query(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Uri insert(Context context, Uri uri, ContentValues values) {
        if (context == null) {
            return null;
        }
        return insert(context.getContentResolver(), uri, values);
    }

    public static Uri insert(ContentResolver resolver, Uri uri, ContentValues values) {
        if (resolver == null || uri == null) {
            return null;
        }
        try {
            return resolver.insert(uri, values);
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            CspLog.e(TAG, "insert " + uri.getAuthority() + " failed: " + e.getClass().getSimpleName());
            return null;
        }
    }

    public static int update(Context context, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        if (context == null) {
            return -1;
        }
        return update(context.getContentResolver(), uri, values, selection, selectionArgs);
    }

    public static int update(ContentResolver resolver, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        if (resolver == null || uri == null) {
            return -1;
        }
        try {
            return resolver.update(uri, values, selection, selectionArgs);
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            CspLog.e(TAG, "update " + uri.getAuthority() + " failed: " + e.getClass().getSimpleName());
            return -1;
        }
    }

    public static int delete(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (context == null) {
            return -1;
        }
        return delete(context.getContentResolver(), uri, selection, selectionArgs);
    }

    public static int delete(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        if (resolver == null || uri == null) {
            return -1;
        }
        try {
            return resolver.delete(uri, selection, selectionArgs);
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            CspLog.e(TAG, "delete " + uri.getAuthority() + " failed: " + e.getClass().getSimpleName());
            return -1;
        }
    }

    public static int deleteUri(Context context, Uri uri, String selection, String[] selectionArgs) {
        return delete(context, uri, selection, selectionArgs);
    }

    public static Bundle call(Context context, Uri uri, String method, String arg, Bundle extras) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            return context.getContentResolver().call(uri, method, arg, extras);
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            CspLog.e(TAG, "call " + method + " failed: " + e.getClass().getSimpleName());
            return null;
        }
    }

    public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        return call(context, uri, method, arg, extras);
    }

    /** The column's value, null when it holds none. */
    public static Integer getInteger(Cursor cursor, int index) {
        return cursor == null || index < 0 || cursor.isNull(index) ? null : cursor.getInt(index);
    }

    public static Double getDouble(Cursor cursor, int index) {
        return cursor == null || index < 0 || cursor.isNull(index) ? null : cursor.getDouble(index);
    }

    /**
     * Logs a database failure; when the storage is full or failing the user is told.
     */
    public static void logError(Context context, SQLiteException e) {
        CspLog.e(TAG, "database error: " + e.getClass().getSimpleName());
        if (context != null && (e instanceof SQLiteFullException || e instanceof SQLiteDiskIOException)) {
            Toast.makeText(context, R.string.storage_full_toast, Toast.LENGTH_SHORT).show();
        }
    }
}
