/*
 * Reads and writes RCS privacy values in the secure system settings: a notice status flag, a
 * privacy data string and a sync status. Each method returns early on a null context. Each also
 * catches any exception and logs only a short message, so a failed read reports false and a failed
 * write is dropped.
 */
package app.file;

import android.content.Context;
import android.os.BadParcelableException;
import android.provider.Settings;

import com.hihonor.cspcommon.CspLog;

public class RcsPrivacySettings {
    private static final String TAG = "s3.o";

    /**
     * Only a stored value of exactly 1 counts as true. A missing setting defaults to 0, and values
     * such as 2 also give false.
     */
    public static boolean getRcsNoticeStatus(Context context) {
        if (context == null) {
            CspLog.d(TAG, "getRcsServiceNoticeStatus context is null");
            return false;
        }
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), "rcs_privacy_notice_status", 0) == 1) {
                return true;
            }
            return false;
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getRcsServiceNoticeStatus but bad parcelable error");
        } catch (Exception e2) {
            CspLog.d(TAG, "getRcsServiceNoticeStatus but error");
        }
        return false;
    }

    public static void setRcsNoticeStatus(Context context, int value) {
        if (context == null) {
            CspLog.d(TAG, "setRcsServiceNoticeStatus context is null");
            return;
        }
        try {
            // Writing secure settings needs the WRITE_SECURE_SETTINGS permission; without it the
            // exception is caught and nothing is stored.
            Settings.Secure.putInt(context.getContentResolver(), "rcs_privacy_notice_status", value);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "setRcsServiceNoticeStatus but bad parcelable error");
        } catch (Exception e2) {
            CspLog.d(TAG, "setRcsServiceNoticeStatus but error");
        }
    }

    public static void setPrivacyData(Context context, String data) {
        if (context == null) {
            CspLog.d(TAG, "setPrivacyAgreeData context is null");
            return;
        }
        try {
            // No format is checked here; the string is stored exactly as given.
            Settings.Secure.putString(context.getContentResolver(), "rcs_privacy_data", data);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "setPrivacyAgreeData but bad parcelable error");
        } catch (Exception e2) {
            CspLog.d(TAG, "setPrivacyAgreeData but error");
        }
    }

    public static void setPrivacySyncStatus(Context context, int value) {
        if (context == null) {
            CspLog.d(TAG, "setPrivacySyncPendingStatus context is null");
            return;
        }
        try {
            // Uses the same catch-and-log handling as the other setters, so the caller cannot tell
            // whether the value was written.
            Settings.Secure.putInt(context.getContentResolver(), "rcs_privacy_sync", value);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "setPrivacySyncPendingStatus but bad parcelable error");
        } catch (Exception e2) {
            CspLog.d(TAG, "setPrivacySyncPendingStatus but error");
        }
    }
}
