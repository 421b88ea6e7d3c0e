/*
 * Process-wide singleton that asks the user to confirm opening another app, naming that app in the
 * message. A call within MIN_OPERATION_INTERVAL milliseconds of the last accepted one is dropped.
 * If the overlay permission is missing, the system settings screen for it opens instead of the
 * dialog, because the dialog window uses the overlay type. The caller's listener runs only from
 * the positive button.
 */
package com.dortavia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.util.Locale;

public class OpenAppTipDialog {
    private static final long MIN_OPERATION_INTERVAL = 300;
    private static final Object LOCK = new Object();
    private static final String TAG = "OpenAppTipDialog";
    private static OpenAppTipDialog sInstance;
    /**
     * Time of the last accepted call, set whether the dialog or the settings screen was shown; it
     * is not guarded by LOCK.
     */
    private long mLastOperationtime = 0;

    private OpenAppTipDialog() {
    }

    /**
     * Returns the label the package manager reports, or an empty string when the package is not
     * found or no package manager exists, so the message still formats.
     */
    private CharSequence getApplicationName(Context context, String packageName) {
        PackageManager pm;
        ApplicationInfo applicationInfo;
        try {
            pm = context.getPackageManager();
            if (pm != null) {
                applicationInfo = pm.getApplicationInfo(packageName, 0);
                return pm.getApplicationLabel(applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            CspLog.logError(TAG, "package not found");
        }
        return "";
    }

    public static final OpenAppTipDialog getInstance() {
        // Creates the instance lazily under LOCK, so concurrent first calls share one object.
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new OpenAppTipDialog();
            }
            return sInstance;
        }
    }

    /**
     * Shows a hint before opening a third-party app, or asks for the overlay
     * permission first if it is not granted.
     *
     * @param context  context
     * @param pkgName  package name of the app to open
     * @param listener listener for the positive button
     */
    public void openThirdPartyAppHint(Context context, String pkgName,
            DialogInterface.OnClickListener listener) {
        // A null context returns without updating the time. Example: with the last call at 1000
        // ms, a call at 1300 is dropped (300 <= 300) and one at 1301 proceeds; Math.abs also drops
        // calls after the clock moves back slightly.
        if (context == null || Math.abs(System.currentTimeMillis() - mLastOperationtime)
                <= MIN_OPERATION_INTERVAL) {
            return;
        }
        // Prefers the app's theme context for styling and falls back to the caller's context.
        Context mContext = MmsApp.getThemeContext();
        if (mContext == null) {
            mContext = context;
        }
        Dialog dialog = new AlertDialog.Builder(mContext)
                .setMessage(String.format(Locale.ROOT,
                        context.getResources().getString(
                                R.string.duoqu_open_other_app_dialog_hint_info),
                        getApplicationName(context, pkgName))).setPositiveButton(
                        R.string.mediapicker_perimission_request, listener)
                .setNegativeButton(R.string.no, null).create();
        if (dialog.getWindow() != null) {
            // The overlay type lets the dialog show without an activity window, which is why the
            // overlay permission is checked next.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        if (!Settings.canDrawOverlays(mContext.getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_NEW_TASK is required when starting from the application context. In
            // this branch the built dialog is never shown, so the user must trigger the call again
            // after granting.
            mContext.getApplicationContext().startActivity(intent);
        } else {
            dialog.show();
        }
        mLastOperationtime = System.currentTimeMillis();
    }
}
