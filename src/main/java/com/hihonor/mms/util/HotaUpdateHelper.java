package com.hihonor.mms.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.cspcommon.CspLog;

/**
 * Tells whether the app came with a system update (an over-the-air update replaced the installed
 * version), so that the work such an update needs runs once.
 */
public final class HotaUpdateHelper {
    private static final String TAG = "HotaUpdateHelper";
    private static HotaUpdateHelper instance;

    private final Context context;

    private HotaUpdateHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized HotaUpdateHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HotaUpdateHelper(context);
        }
        return instance;
    }

    /** The installed version replaced an earlier one. */
    public boolean shouldUpdate() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.lastUpdateTime > info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            CspLog.w(TAG, "shouldUpdate package not found");
            return false;
        }
    }
}
