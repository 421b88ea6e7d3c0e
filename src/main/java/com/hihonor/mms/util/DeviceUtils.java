package com.hihonor.mms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.format.DateUtils;

import com.hihonor.cspcommon.CspLog;

import localsearch.QueryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the device and the user's choices allow: the service messages archive (kept apart, with
 * the sender's name, and deleted after a while when the user asks), the enhanced service messages
 * and the A2P link, and the tablet form.
 */
public final class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    private static final String KEY_ARCHIVE_SERVICE_MESSAGES = "pref_key_smart_archive_service_message";
    private static final String KEY_ARCHIVE_AUTO_DELETE = "pref_key_smart_archive_auto_delete";
    private static final String KEY_ENHANCE = "pref_key_enhance_enabled";
    private static final String KEY_LINKER = "pref_key_linker_state";
    private static final long ARCHIVE_KEEP_MILLIS = 30 * DateUtils.DAY_IN_MILLIS;
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private DeviceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Service messages are archived apart and named after their sender. */
    public static boolean isHonorMessageEnabled(Context context) {
        return context != null && prefs(context).getBoolean(KEY_ARCHIVE_SERVICE_MESSAGES, true);
    }

    public static boolean isSenderNameSupported(Context context) {
        return isHonorMessageEnabled(context);
    }

    public static boolean isTabletDevice(Context context) {
        return context != null
                && context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static void setEnhanceEnabled(Context context, boolean enabled) {
        if (context != null) {
            prefs(context).edit().putBoolean(KEY_ENHANCE, enabled).apply();
        }
    }

    public static void updateLinkerState(Context context, boolean enabled) {
        if (context != null) {
            prefs(context).edit().putBoolean(KEY_LINKER, enabled).apply();
        }
    }

    /**
     * With the archive's auto delete on, deletes the service messages older than thirty days;
     * returns how many went.
     */
    public static int deleteNotificationInfo(Context context) {
        if (context == null || !prefs(context).getBoolean(KEY_ARCHIVE_AUTO_DELETE, false)) {
            return 0;
        }
        String cutoff = String.valueOf(System.currentTimeMillis() - ARCHIVE_KEEP_MILLIS);
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = QueryUtils.query(context, Telephony.Sms.Inbox.CONTENT_URI,
                new String[] {Telephony.Sms._ID, Telephony.Sms.ADDRESS}, Telephony.Sms.DATE + " < ?",
                new String[] {cutoff}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (NumberFormatter.isServiceNumber(cursor.getString(1))) {
                    ids.add(cursor.getLong(0));
                }
            }
        }
        int deleted = 0;
        for (Long id : ids) {
            deleted += Math.max(0, QueryUtils.delete(context, Telephony.Sms.CONTENT_URI, Telephony.Sms._ID + " = ?",
                    new String[] {String.valueOf(id)}));
        }
        CspLog.i(TAG, "deleteNotificationInfo deleted " + deleted);
        return deleted;
    }
}
