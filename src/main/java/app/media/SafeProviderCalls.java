/*
 * Runs ContentProvider call, delete, insert, query and update through a short-lived unstable
 * client, turning missing inputs and provider failures into sentinel results instead of
 * exceptions. The Context overloads check the context and pass its resolver to the ContentResolver
 * overloads. Those acquire a client for the uri, perform one operation, and close the client when
 * the try-with-resources block exits. Failures give -1 for row counts and null for Uri, Cursor and
 * Bundle results; the class keeps no state.
 */
package app.media;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

public class SafeProviderCalls {
    /**
     * Catches every Exception and returns null without logging, so to the caller a failed call
     * looks the same as a provider that returns a null Bundle.
     */
    public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        if (context == null) {
            RcsLog.logVerbose("SqliteWrapper", "SqliteWrapper Call error: context is null!");
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            RcsLog.logVerbose("SqliteWrapper", "SqliteWrapper Call error: resolver is null!");
            return null;
        }
        // With an unstable client, a dying provider process surfaces here as a RemoteException
        // instead of ending this process; when acquisition returns null, try-with-resources skips
        // close.
        try (ContentProviderClient client = contentResolver.acquireUnstableContentProviderClient(uri)) {
            if (client == null) {
                RcsLog.logWarn("SqliteWrapper", "SqliteWrapper call client is null");
                return null;
            }
            return client.call(method, arg, extras);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the deleted-row count, or -1 for a null resolver, no provider for uri, or a caught
     * failure, so -1 stays distinct from a successful delete of 0 rows.
     */
    public static int deleteProvider(ContentResolver contentResolver, Uri uri, String selection, String[] selectionArgs) {
        if (contentResolver == null) {
            return -1;
        }
        try (ContentProviderClient client = contentResolver.acquireUnstableContentProviderClient(uri)) {
            if (client == null) {
                RcsLog.logWarn("SqliteWrapper", "SqliteWrapper delete client is null");
                return -1;
            }
            return client.delete(uri, selection, selectionArgs);
        } catch (SQLiteException | IllegalArgumentException | RemoteException | SecurityException e) {
            RcsLog.logWarn("SqliteWrapper", "Delete Error");
            return -1;
        }
    }

    /**
     * The resolver from the context is not checked here; the overload it delegates to handles a
     * null resolver.
     */
    public static int deleteProvider(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (context == null) {
            return -1;
        }
        return deleteProvider(context.getContentResolver(), uri, selection, selectionArgs);
    }

    /**
     * Returns the Uri the provider gives for the new row, or null when the resolver is null, no
     * provider answers for uri, or a listed exception occurs.
     */
    public static Uri insertProvider(ContentResolver contentResolver, Uri uri, ContentValues contentValues) {
        if (contentResolver == null) {
            return null;
        }
        try (ContentProviderClient client = contentResolver.acquireUnstableContentProviderClient(uri)) {
            if (client == null) {
                RcsLog.logWarn("SqliteWrapper", "SqliteWrapper insert client is null");
                return null;
            }
            return client.insert(uri, contentValues);
        } catch (SQLiteException | IllegalArgumentException | RemoteException | SecurityException e) {
            RcsLog.logWarn("SqliteWrapper", "Insert Error");
            return null;
        }
    }

    public static Uri insertProvider(Context context, Uri uri, ContentValues contentValues) {
        if (context == null) {
            return null;
        }
        return insertProvider(context.getContentResolver(), uri, contentValues);
    }

    /**
     * The caller owns the returned Cursor and must close it; null covers a null resolver, no
     * provider for uri, a provider returning no cursor, or a caught failure.
     */
    public static Cursor queryProvider(ContentResolver contentResolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (contentResolver == null) {
            return null;
        }
        try (ContentProviderClient client = contentResolver.acquireUnstableContentProviderClient(uri)) {
            if (client == null) {
                RcsLog.logWarn("SqliteWrapper", "SqliteWrapper Update client is null");
                return null;
            }
            return client.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException | IllegalArgumentException | RemoteException | SecurityException e) {
            RcsLog.logWarn("SqliteWrapper", "SqliteWrapper Error Query");
            return null;
        }
    }

    public static Cursor queryProvider(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (context == null) {
            return null;
        }
        return queryProvider(context.getContentResolver(), uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Returns the number of rows updated, or -1 on any handled failure; RemoteException has its
     * own catch only so that its log line differs.
     */
    public static int updateProvider(ContentResolver contentResolver, Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        if (contentResolver == null) {
            return -1;
        }
        try (ContentProviderClient client = contentResolver.acquireUnstableContentProviderClient(uri)) {
            if (client == null) {
                RcsLog.logWarn("SqliteWrapper", "SqliteWrapper Update client is null");
                return -1;
            }
            return client.update(uri, contentValues, selection, selectionArgs);
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logWarn("SqliteWrapper", "SqliteWrapper Error Update");
            return -1;
        } catch (RemoteException e) {
            RcsLog.logWarn("SqliteWrapper", "SqliteWrapper RemoteException Update");
            return -1;
        }
    }

    public static int updateProvider(Context context, Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        if (context == null) {
            return -1;
        }
        return updateProvider(context.getContentResolver(), uri, contentValues, selection, selectionArgs);
    }
}
