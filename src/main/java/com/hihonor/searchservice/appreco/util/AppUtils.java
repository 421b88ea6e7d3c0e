/*
 * Static helpers that ask the PackageManager whether a package is present on the device and
 * whether it is enabled. Each call queries afresh and keeps no state, and an empty or null package
 * name returns false before any lookup.
 */
package com.hihonor.searchservice.appreco.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hihonor.searchservice.logger.DSLog;

public class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * isEnableApp
     *
     * @param context context
     * @param pkgName pkgName
     * @return Boolean
     */
    public static boolean isEnableApp(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        ApplicationInfo applicationInfo = null;
        PackageManager pm = context.getPackageManager();

        try {
            // The GET_UNINSTALLED_PACKAGES flag widens the lookup to packages removed with their
            // data kept, so such packages can be found here too.
            packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            applicationInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);

        } catch (PackageManager.NameNotFoundException e) {
            DSLog.wt(TAG, "isEnableApp NameNotFoundException");
        }
        // Both lookups must succeed and the app must be marked enabled. If the first lookup
        // throws, applicationInfo stays null, so either failure yields false.
        return packageInfo != null && applicationInfo != null && applicationInfo.enabled;
    }

    /**
     * isInstallApp
     *
     * @param context context
     * @param pkgName pkgName
     * @return Boolean
     */
    public static boolean isInstallApp(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            DSLog.wt(TAG, "isInstallApp NameNotFoundException");
        }
        // True whenever the package lookup succeeded, whatever its enabled state, so a disabled
        // app counts as installed here but not for isEnableApp.
        return packageInfo != null;
    }
}
