package com.hihonor.mms.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.hihonor.cspcommon.CspLog;

/**
 * Safty register helper.
 */
public class SafetyRegisterHelper {

    /**
     * To register easy
     *
     * @param context context
     * @param uri uri
     * @param notifyForDescendants is notify For descendants
     * @param contentObserver contentObserver
     * @return result of whether the registration is successful
     */
    public static boolean registerObserver(Context context, Uri uri,
                                           boolean notifyForDescendants, ContentObserver contentObserver) {
        // Any null argument, or a null resolver, returns false without attempting registration.
        if (context == null || context.getContentResolver() == null || uri == null || contentObserver == null) {
            CspLog.d("SafetyRegisterHelper", "registerContentObserver return");
            return false;
        }
        try {
            context.getContentResolver().registerContentObserver(uri, notifyForDescendants, contentObserver);
        } catch (SecurityException e) {
            CspLog.d("SafetyRegisterHelper", "registerContentObserver failed");
            return false;
        }
        return true;
    }

    /**
     * Unregister easy
     *
     * @param context context
     * @param contentObserver contentObserver
     */
    public static void unregisterObserver(Context context, ContentObserver contentObserver) {
        // Null arguments make this a no-op. A SecurityException is only logged, so callers get no
        // failure signal.
        if (context == null || context.getContentResolver() == null || contentObserver == null) {
            CspLog.d("SafetyRegisterHelper", "unable to unRegisterContentObserver");
            return;
        }
        try {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        } catch (SecurityException e) {
            CspLog.d("SafetyRegisterHelper", "Failed to unregisterContentObserver");
        }
    }
}
