/*
 * Exposes the risk URL check switch to other apps through a content provider that answers one
 * registered path. A query reads the current switch value through PreferenceUtils and returns it
 * as a one-row, one-column cursor. An update writes the new value into the preferences obtained
 * from LayoutUtils and also sets the flag that keeps the permission dialog from being shown.
 * Delete, insert and getType do nothing and return zero or null.
 */
package com.hihonor.mms.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;

/**
 * Lets other apps query and update the risk url check switch.
 */
public class MessagePreferenceProvider extends ContentProvider {

    private static final String TAG = "MessagePreferenceProvider";

    // Define the fields that need to be queried
    private static final String IS_CHECKED = "isChecked";

    // SharedPreferences key for the risk url check switch
    private static final String PREF_KEY_RISK_URL_CHECK = "pref_key_risk_url_check";

    // SharedPreferences key to record that the risk url permission dialog should not be shown
    private static final String PREF_KEY_RISK_URL_PERMISSION_SHOW = "riskUrlPermission_not_show";

    /**
     * Match code for the single path registered below; any other path gets NO_MATCH and falls to
     * the default branches of query and update.
     */
    private static final int MMS_RISK_URL_CHECK = 1;

    private static final UriMatcher uriMatcher =
            new UriMatcher(UriMatcher.NO_MATCH);

    static {

        uriMatcher.addURI("com.hihonor.mms.MessagePreferenceProvider",
                "mms_risk_url_check", MMS_RISK_URL_CHECK);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Stays null for unmatched URIs, so callers get null rather than an empty cursor and must
        // check for it.
        MatrixCursor cursor = null;

        switch (uriMatcher.match(uri)) {

            case MMS_RISK_URL_CHECK:
                boolean isChecked = PreferenceUtils.isRiskUrlCheckEnabled(this.getContext());
                CspLog.info(TAG, "query: calling = " + getCallingPackage() + ", isChecked = " + isChecked);
                // The single column is named isChecked and the single row holds the Boolean read
                // just above, so callers read row 0, column 0.
                cursor = new MatrixCursor(new String[]{IS_CHECKED}, 1);
                cursor.addRow(new Object[]{isChecked});
                break;
            default:
                CspLog.warn(TAG, "Query with unknown URI.");
                break;
        }
        return cursor;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Nothing can be deleted here, so the method always reports zero affected rows.
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Nothing is prepared up front; each query and update reads the context and preferences
        // when it runs.
        return true;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        int updateRows = 0;
        switch (uriMatcher.match(uri)) {
            case MMS_RISK_URL_CHECK:
                // getAsBoolean returns null when the key is absent or cannot be converted, so such
                // a request writes nothing and reports 0 rows.
                if (values == null || values.getAsBoolean(IS_CHECKED) == null) {
                    break;
                }
                CspLog.info(TAG, "update: calling = " + getCallingPackage() +
                        ", isChecked = " + values.getAsBoolean(IS_CHECKED));

                Context context = this.getContext();
                if (context == null) {
                    break;
                }
                SharedPreferences prefs = LayoutUtils.getPreferences(context);
                if (prefs == null) {
                    break;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(PREF_KEY_RISK_URL_CHECK, values.getAsBoolean(IS_CHECKED));
                // Set to true on every successful write, whatever the new switch value is, so
                // writing false also suppresses the permission dialog.
                editor.putBoolean(PREF_KEY_RISK_URL_PERMISSION_SHOW, true);
                // apply commits asynchronously, so the count of 1 returned below means the write
                // was queued, not that it has reached disk.
                editor.apply();
                updateRows = 1;
                break;
            default:
                CspLog.warn(TAG, "Update with unknown URI.");
                break;
        }
        return updateRows;
    }
}
