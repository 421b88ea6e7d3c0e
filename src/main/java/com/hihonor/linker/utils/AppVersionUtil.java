/*
 * Reads an installed app's long version code through PackageManager, with one shortcut for the
 * fixed intelligent-message package. A null context, an empty package name, a missing package or
 * any lookup error yields -1 instead of an exception.
 */
package com.hihonor.linker.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hihonor.cspcommon.LogUtils;

/**
 * app版本号工具
 *
 */
public class AppVersionUtil {
    /**
     * Sentinel meaning "not found"; callers compare against it or pass it on as text.
     */
    private static final long DEFAULT_VERSION_CODE = -1L;
    private static final String TAG = "AppVersionUtil";
    private static final String INTELLIGENT_MESSAGE_PACKAGE_NAME = "com.hihonor.intelligentmessage";

    /**
     * 获取app version code
     *
     * @param context     context
     * @param packageName packageName
     * @return app version code, -1表示没获取到
     */
    public static long getAppVersionCode(Context context, String packageName) {
        if (context == null) {
            return DEFAULT_VERSION_CODE;
        }
        PackageInfo info = getPackageInfo(context, packageName);
        // getLongVersionCode combines the major and minor version codes into one long.
        return info != null ? info.getLongVersionCode() : DEFAULT_VERSION_CODE;
    }

    /**
     * Returns null on a null context, an empty name or any error, so callers need only a null
     * check.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 request only the basic package info, which is enough for the version code.
            return packageManager.getPackageInfo(packageName, 0);
        } catch (Throwable throwable) {
            // Catches NameNotFoundException when the package is not installed, besides any other
            // runtime error.
            LogUtils.error(TAG, "getAppVersionCode error:" + throwable);
        }
        return null;
    }

    /**
     * 获取智能识别 version code
     *
     * @param context context
     * @return smart version code, -1表示没获取到
     */
    public static long getSmartVersionCode(Context context) {
        // Returns -1 when that package is absent.
        return getAppVersionCode(context, INTELLIGENT_MESSAGE_PACKAGE_NAME);
    }
}
