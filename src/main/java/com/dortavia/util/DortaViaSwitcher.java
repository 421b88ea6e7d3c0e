/*
 * Records, once init runs, which package is the active plugin and whether the resource-named
 * package was found. The synchronized methods let later readers see what init wrote.
 */
package com.dortavia.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.hihonor.mms.R;

public final class DortaViaSwitcher {
    /**
     * Empty until init runs, so isCurrentDortaViaPlugin returns false for every real package name
     * before then.
     */
    private static String dortaViaPluginPackageName = "";

    private static boolean isHihonorDortaVia = false;

    private DortaViaSwitcher() {
    }

    /**
     * Succeeds only when the package named by R.string.pkg_dortavia is installed, taking its name
     * from PackageInfo. Otherwise it falls back to SMART_SMS_PLUGIN_APK_PACKAGE_NAME and leaves
     * the flag false; calling it again recomputes both.
     */
    public static synchronized void init(Context context) {
        try {
            dortaViaPluginPackageName = context.getPackageManager().getPackageInfo(
                    context.getString(R.string.pkg_dortavia), PackageManager.GET_SIGNING_CERTIFICATES).packageName;
            isHihonorDortaVia = true;
        } catch (PackageManager.NameNotFoundException e) {
            dortaViaPluginPackageName = DortaViaConstant.SMART_SMS_PLUGIN_APK_PACKAGE_NAME;
            isHihonorDortaVia = false;
        }
    }

    public static synchronized boolean isCurrentDortaViaPlugin(String packageName) {
        return dortaViaPluginPackageName.equals(packageName);
    }

    public static synchronized boolean isHihonorDortaVia() {
        return isHihonorDortaVia;
    }
}
