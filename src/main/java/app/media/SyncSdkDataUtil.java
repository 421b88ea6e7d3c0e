/*
 * Copies mass-message groups (names starting with "Mass") from the rcsim rcs_groups provider into
 * the RCS messaging chatgroup provider, skipping names that chatgroup already holds.
 * syncGroupsToSdk is the only entry point: it runs only when the default-preferences flag
 * sync_data_to_sdk is true and the RCS service is bound. After copying it asks the service to
 * refresh its group list and clears the flag, so the next call does nothing until the flag is set
 * again. The copy runs under a class-wide lock.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.rcs.api.RcsConfig;

import app.rcs2.RcsServiceCaller;

import java.util.ArrayList;
import java.util.List;

public class SyncSdkDataUtil {
    private static final String TAG = "SyncSdkDataUtil";
    /**
     * Makes syncMassChatToSdk run one at a time within the process, so two threads cannot both
     * read the same not-yet-copied groups and insert them twice.
     */
    private static final Object lock = new Object();

    /**
     * Returns the names of "Mass%" groups already in chatgroup. A null cursor gives an empty list.
     */
    private static List<String> queryMassGroupNames(Context context) {
        String[] projection = {"name"};
        List<String> names = new ArrayList<>();
        Uri uri = Uri.parse("content://com.hihonor.rcs.messaging/chatgroup");
        Cursor cursor = SafeProviderCalls.queryProvider(context, uri, projection, "name like 'Mass%'", null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        names.add(cursor.getString(0));
                    }
                }
            } catch (Throwable th) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            cursor.close();
        }
        return names;
    }

    /**
     * The already-copied names become a NOT IN filter. For example, ["Mass1","Mass2"] gives the
     * selection name like 'Mass%' and name not in('Mass1','Mass2'); with no names only the LIKE
     * filter is used.
     */
    private static List<ContentValues> getMassGroupValues(Context context) {
        String selection;
        String notInClause = buildNotInClause(queryMassGroupNames(context));
        if (!TextUtils.isEmpty(notInClause)) {
            selection = "name like 'Mass%' and name not in" + notInClause;
        } else {
            selection = "name like 'Mass%'";
        }
        List<ContentValues> groupValues = new ArrayList<>();
        Uri uri = Uri.parse("content://rcsim/rcs_groups");
        try {
            Cursor cursor = SafeProviderCalls.queryProvider(context, uri, null, selection, null, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() != 0) {
                        while (cursor.moveToNext()) {
                            groupValues.add(buildGroupValues(cursor));
                        }
                    }
                } catch (Throwable th) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                cursor.close();
            }
            return groupValues;
        } catch (IllegalArgumentException unused) {
            LogUtils.logWarn(TAG, "getMassValuesToInsert error");
            return groupValues;
        }
    }

    private static ContentValues buildGroupValues(Cursor cursor) {
        ContentValues contentValues = new ContentValues();
        // Copied thread ids are shifted by 1000000, so a source thread_id of 42 is stored as
        // 1000042.
        contentValues.put("thread_id", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")) + 1000000L));
        contentValues.put("sc_group_id", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("sc_group_id"))));
        contentValues.put("global_group_id", cursor.getString(cursor.getColumnIndexOrThrow("global_group_id")));
        contentValues.put("chat_uri", cursor.getString(cursor.getColumnIndexOrThrow("chat_uri")));
        contentValues.put("date", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
        contentValues.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")));
        contentValues.put("subject", cursor.getString(cursor.getColumnIndexOrThrow("subject")));
        contentValues.put("type", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("type"))));
        contentValues.put("status", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("status"))));
        contentValues.put("owner_addr", cursor.getString(cursor.getColumnIndexOrThrow("owner_addr")));
        contentValues.put("is_saved_to_contact", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("is_saved_to_contact"))));
        contentValues.put("is_disp_in_chat_list", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("is_disp_in_chat_list"))));
        contentValues.put("chair_man", cursor.getString(cursor.getColumnIndexOrThrow("chair_man")));
        contentValues.put("server_subject", cursor.getString(cursor.getColumnIndexOrThrow("server_subject")));
        contentValues.put("my_display_name", cursor.getString(cursor.getColumnIndexOrThrow("my_display_name")));
        contentValues.put("conversation_id", cursor.getString(cursor.getColumnIndexOrThrow("conversation_id")));
        // Every copied row gets chat_type 3 regardless of the source row's values.
        contentValues.put("chat_type", Integer.valueOf(3));
        return contentValues;
    }

    private static void insertGroup(ContentValues contentValues, Context context) {
        if (contentValues == null) {
            return;
        }
        // Each group is a separate insert with no transaction, so a failure partway leaves the
        // earlier rows in place.
        SafeProviderCalls.insertProvider(context, Uri.parse("content://com.hihonor.rcs.messaging/chatgroup"), contentValues);
    }

    private static boolean isSyncEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sync_data_to_sdk", false);
    }

    /**
     * Returns "" for a null or empty list; the caller treats that as "no filter".
     */
    private static String buildNotInClause(List<String> list) {
        if (list != null && list.size() != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String name = list.get(i);
                sb.append("'");
                // Double single quotes so a group name cannot break out of the SQL literal
                sb.append(name == null ? null : name.replace("'", "''"));
                sb.append("'");
                if (i != size - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
            return sb.toString();
        }
        return "";
    }

    /**
     * commit writes synchronously, so the flag is already false on disk when syncGroupsToSdk
     * returns.
     */
    private static void clearSyncFlag(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("sync_data_to_sdk", false);
        editor.commit();
    }

    /**
     * A null context is logged and ignored. In cass mode the function returns early and leaves the
     * flag set. The flag is cleared only after the copy and the refresh call have run.
     */
    public static void syncGroupsToSdk(Context context) {
        if (context == null) {
            LogUtils.logError(TAG, "syncGroupsToSdk faild, context is null");
            return;
        }
        if (isSyncEnabled(context) && RcsServiceCaller.getInstance().isServiceBound()) {
            if (RcsConfig.isCassMode()) {
                LogUtils.logError(TAG, "cass don't need syncGroupsToSdk");
                return;
            } else {
                syncMassChatToSdk(context);
                RcsServiceCaller.getInstance().refreshGroupList();
                clearSyncFlag(context);
                return;
            }
        }
    }

    private static void syncMassChatToSdk(Context context) {
        synchronized (lock) {
            LogUtils.logVerbose(TAG, "syncMassChatToSDK thread running.");
            for (ContentValues contentValues : getMassGroupValues(context)) {
                insertGroup(contentValues, context);
            }
        }
    }
}
