/*
 * Reads and writes the auto-delete settings through HwCustUiUtils: the enable flag, the validity
 * value and a server-shown feature flag. custInsert merges incoming values over the stored ones
 * and saves the feature-shown flag. It then either turns auto delete off or passes the flag and
 * validity to updateTheValuesFromDm, which purges old messages and sets or cancels the alarm.
 * custQuery returns the current settings as a cursor.
 */
package com.android.mms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.mms.util.HwCustUiUtils;
import com.hihonor.cspcommon.CspLog;

import java.util.Optional;

public class HwCustAutoDeleteProviderImpl extends HwCustAutoDeleteProvider {
    private static final String TAG = "HwCustAutoDeleteProviderImpl";

    /**
     * Example: with auto delete on and a stored validity of 30, an incoming 7 takes the last
     * branch, which purges and rearms the alarm. An incoming 60 only logs, though 60 is still
     * stored at the end.
     */
    private void updateTheValuesFromDm(Context context, int autoDelEnable, int validityValue) {
        CspLog.i(TAG, " Syncing auto delete data from DM");
        if (autoDelEnable == 0 && HwCustUiUtils.getAutoDeletePreferenceEnable(context)) {
            HwCustUiUtils.setIsAutoDeletePreferenceEnabled(context, false);
            HwCustUiUtils.disableAutoDeleteAlaram(context);
        } else if (autoDelEnable == 1 && !HwCustUiUtils.getAutoDeletePreferenceEnable(context)) {
            // The validity is stored before the purge and alarm calls that follow.
            HwCustUiUtils.setAutoDeleteValidity(context, validityValue);
            HwCustUiUtils.setIsAutoDeletePreferenceEnabled(context, true);
            HwCustUiUtils.deleteOldValidityMessages(context);
            HwCustUiUtils.triggerAutoDeleteAlaram(context);
        } else if (autoDelEnable != 1 || !HwCustUiUtils.getAutoDeletePreferenceEnable(context) || validityValue >= HwCustUiUtils.getAutoDeleteValidity(context)) {
            CspLog.i(TAG, "no need to handle");
        } else {
            HwCustUiUtils.setAutoDeleteValidity(context, validityValue);
            HwCustUiUtils.deleteOldValidityMessages(context);
            HwCustUiUtils.triggerAutoDeleteAlaram(context);
        }
        // This runs after every branch, so the incoming validity is always saved.
        HwCustUiUtils.setAutoDeleteValidity(context, validityValue);
    }

    @Override
    public Optional<Uri> custInsert(Context context, Uri uri, ContentValues contentValues) {
        // Bad input returns a Uri parsed from an error message, not an empty Optional. The Uri
        // text carries the status.
        if (context == null || contentValues == null || contentValues.size() <= 0) {
            return Optional.ofNullable(Uri.parse("Error input fields"));
        }
        // The stored values are the defaults, so keys missing from the values keep their current
        // setting.
        boolean autoDeletePrefValue = HwCustUiUtils.getAutoDeletePreferenceEnable(context);
        int autoDeleteOp = autoDeletePrefValue ? 1 : 0;
        int autoDeleteTime = HwCustUiUtils.getAutoDeleteValidity(context);
        int showGUI = HwCustUiUtils.getFeatureShownFromServer(context);
        if (contentValues.containsKey("show_time_based_auto_delete")) {
            showGUI = contentValues.getAsInteger("show_time_based_auto_delete").intValue();
        }
        if (contentValues.containsKey("pref_key_auto_delete")) {
            autoDeleteOp = contentValues.getAsInteger("pref_key_auto_delete").intValue();
        }
        if (contentValues.containsKey("pref_key_auto_delete_val")) {
            autoDeleteTime = contentValues.getAsInteger("pref_key_auto_delete_val").intValue();
        }
        // The feature-shown flag is saved before the feature check below, so it persists even when
        // the error result is returned.
        HwCustUiUtils.setFeatureShownFromServer(context, showGUI);
        // With the feature hidden, auto delete is switched off if it was on and the validity is
        // saved, but the incoming enable flag is ignored.
        if (showGUI == 0) {
            if (HwCustUiUtils.getAutoDeletePreferenceEnable(context)) {
                HwCustUiUtils.disableAutoDeleteAlaram(context);
                HwCustUiUtils.setIsAutoDeletePreferenceEnabled(context, false);
            }
            HwCustUiUtils.setAutoDeleteValidity(context, autoDeleteTime);
        } else if (!HwCustUiUtils.isAutoDeleteFeatureEnable(context)) {
            return Optional.ofNullable(Uri.parse("Error input fields"));
        } else {
            updateTheValuesFromDm(context, autoDeleteOp, autoDeleteTime);
        }
        return Optional.ofNullable(Uri.parse("Inserted successfully"));
    }

    @Override
    public Optional<Cursor> custQuery(Context context, String[] projection) {
        CspLog.i(TAG, "Requested auto delete data from DM");
        if (context == null || projection == null || projection.length <= 0) {
            return Optional.empty();
        }
        // Columns follow the projection order, and each is filled as a string, the enable flag as
        // 1 or 0.
        MatrixCursor cursor = new MatrixCursor(projection);
        String[] data = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            boolean existsCol;
            if ("pref_key_auto_delete".equals(projection[i])) {
                data[i] = String.valueOf(HwCustUiUtils.getAutoDeletePreferenceEnable(context) ? 1 : 0);
                existsCol = true;
            } else if ("pref_key_auto_delete_val".equals(projection[i])) {
                data[i] = String.valueOf(HwCustUiUtils.getAutoDeleteValidity(context));
                existsCol = true;
            } else if ("show_time_based_auto_delete".equals(projection[i])) {
                data[i] = String.valueOf(HwCustUiUtils.getFeatureShownFromServer(context));
                existsCol = true;
            } else {
                CspLog.i(TAG, "Check column not ok.");
                existsCol = false;
            }
            // Any unknown column aborts the whole query.
            if (!existsCol) {
                throw new IllegalArgumentException(projection[i] + " column not exist");
            }
        }
        // The cursor holds exactly one row.
        cursor.addRow(data);
        return Optional.of(cursor);
    }
}
