/*
 * Registers and unregisters back-invoked callbacks at default priority on an activity or a dialog,
 * doing nothing when either argument is null. Unregistering needs the same callback instance that
 * was registered.
 */
package com.android.mms.util;

import android.app.Activity;
import android.app.Dialog;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.hihonor.cspcommon.CspLog;

public class BackInvokedUtils {

    public static void registerCallback(Activity activity, OnBackInvokedCallback callback) {
        if (activity != null && callback != null) {
            // Any exception from the dispatcher is caught and only logged, so a failed
            // registration leaves the callback unregistered without reaching the caller.
            try {
                activity.getOnBackInvokedDispatcher()
                        .registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
            } catch (IllegalStateException e) {
                CspLog.warn("BackInvokedHelper", "unRegisterCallback illegalStateException, activity:" + activity);
            } catch (Exception e) {
                CspLog.warn("BackInvokedHelper", "unRegisterCallback exception, activity:" + activity);
            }
        }
    }

    public static void registerDialogCallback(Dialog dialog, OnBackInvokedCallback callback) {
        if (dialog != null && callback != null) {
            // Unlike the activity variants, the dialog ones catch nothing, so any exception from
            // the dispatcher reaches the caller.
            dialog.getOnBackInvokedDispatcher()
                    .registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
        }
    }

    public static void unregisterCallback(Activity activity, OnBackInvokedCallback callback) {
        if (activity != null && callback != null) {
            try {
                // As in registerCallback, every exception here is logged and swallowed.
                activity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
            } catch (IllegalStateException e) {
                CspLog.warn("BackInvokedHelper", "unRegisterCallback illegalStateException, activity:" + activity);
            } catch (Exception e) {
                CspLog.warn("BackInvokedHelper", "unRegisterCallback exception, activity:" + activity);
            }
        }
    }

    public static void unregisterDialogCallback(Dialog dialog, OnBackInvokedCallback callback) {
        if (dialog != null && callback != null) {
            dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
        }
    }
}
