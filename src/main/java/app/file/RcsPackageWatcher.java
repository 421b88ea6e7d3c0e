/*
 * Watches for the removal of one service package. On that event, or on a direct
 * checkVersionUpgrade call, it compares the installed version code with the code saved in system
 * settings. When the saved code is higher, it clears stored SDK ids in three content provider
 * tables on a background thread, sets a preference flag asking for a data resync, and then saves
 * the current code. This includes the case where the package is gone, since a missing package
 * reads as 0. setContext must be called before registerReceiver or checkVersionUpgrade, which
 * otherwise return without doing anything.
 */
package app.file;

import localsearch.QueryUtils;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.hihonor.cspcommon.CspLog;

import rcs.RcsFeatureEnabler;

public class RcsPackageWatcher {
    /**
     * System settings key holding the version code seen at the last check.
     */
    private static String versionCodeKey = "hn_rcs_version_code";
    private Context context = null;
    private PackageChangeReceiver receiver = null;
    /**
     * Makes two background resets run their three updates one set after the other.
     */
    private final Object lock = new Object();

    private int getInstalledRcsVersionCode(Context context) {
        // Stays 0 when the context is null or the package is not installed.
        int versionCode = 0;
        PackageInfo pi;
        if (context != null) {
            try {
                pi = context.getPackageManager().getPackageInfo(
                        "com.hihonor.rcsserviceapplication", 0);
                if (pi != null) {
                    versionCode = pi.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                CspLog.debug("RcsPackageManagerUtils", "HwRcsService not installed");
            }
        }
        return versionCode;
    }

    private void resetSdkMessageIds() {
        synchronized (lock) {
            resetSdkSmsIds();
            resetGroupMessageSdkIds();
            resetGroupStatus();
        }
    }

    private void onPackageChanged(String packageName) {
        // Only the one service package triggers the check, and removals of other packages are only
        // logged.
        if ("com.hihonor.rcsserviceapplication".equals(packageName)) {
            checkVersionUpgrade();
        } else {
            CspLog.debug("RcsPackageManagerUtils", "not rcs or native rcs app removed");
        }
    }

    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getData() == null) {
                CspLog.warn("RcsPackageManagerUtils", "input param is invalid!");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                CspLog.warn("RcsPackageManagerUtils", "action is null return");
                return;
            }
            CspLog.debug("RcsPackageManagerUtils", "onReceive action:" + action);
            // Package broadcasts carry a package: URI whose scheme-specific part is the package
            // name.
            String packageName = intent.getData().getSchemeSpecificPart();
            CspLog.debug("RcsPackageManagerUtils", "onReceive packageName:" + packageName);
            // The filter also admits package-added broadcasts, but only a removal reaches
            // onPackageChanged.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)){
                onPackageChanged(packageName);
            } else {
                CspLog.debug("RcsPackageManagerUtils", "not remove or add action.");
            }
        }
    }

    private void resetSdkSmsIds() {
        ContentValues values = new ContentValues();
        values.put("sdk_sms_id", 0);
        QueryUtils.update(
                context,
                Uri.parse("content://rcsim/chat"),
                values,
                "sdk_sms_id != 0",
                null);
    }

    private void resetGroupMessageSdkIds() {
        ContentValues values = new ContentValues();
        values.put("sdk_rcs_group_message_id", 0);
        QueryUtils.update(
                context,
                Uri.parse("content://rcsim/rcs_group_message"),
                values,
                "sdk_rcs_group_message_id != 0",
                null);
    }

    private void resetGroupStatus() {
        ContentValues values = new ContentValues();
        values.put("status", 34);
        QueryUtils.update(
                context,
                Uri.parse("content://rcsim/rcs_groups"),
                values,
                "name like 'Group%'",
                null);
    }

    private void resetSdkIdsAsync() {
        // Runs the provider updates off the caller's thread. markSyncPending runs right after
        // start, so the flag can be written before the updates finish.
        new Thread(() -> resetSdkMessageIds(), "resetRcsMessageSdkMessageId").start();
    }

    private void markSyncPending() {
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("sync_data_to_sdk", true);
            // commit writes synchronously, so the flag is stored by the time this returns.
            editor.commit();
        }
    }

    public void checkVersionUpgrade() {
        if (context == null) {
            return;
        }
        int versionCode = getInstalledRcsVersionCode(context);
        int oldVersionCode =  Settings.System.getInt(
                context.getContentResolver(), versionCodeKey, 0);
        CspLog.debug("RcsPackageManagerUtils", "new rcs version:" + versionCode
                + ",old rcs version:" + oldVersionCode);
        // Example: the saved code is 5 and the package is removed, so the installed code reads 0.
        // 5 > 0 starts the reset, and 0 is then saved, so a later check after reinstalling does
        // not trigger it again. When the saved code is lower, only the saved value changes.
        if (oldVersionCode > versionCode) {
            resetSdkIdsAsync();
            markSyncPending();
        }
        // Saved on every check, after any reset has been started.
        Settings.System.putInt(context.getContentResolver(), versionCodeKey, versionCode);
    }

    public void registerReceiver() {
        // Does nothing unless the feature check passes. The receiver is created once and reused.
        if (!RcsFeatureEnabler.getInstance().isRcsProductAndVendorEnabled()) {
            return;
        }
        if (context == null) {
            CspLog.debug("RcsPackageManagerUtils", "context is null,register fail");
            return;
        }

        if (receiver == null) {
            receiver = new PackageChangeReceiver();
        }

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        // Exported so that system package broadcasts can reach it.
        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void unregisterReceiver() {
        // receiver is cleared even when context is null, so a later registerReceiver creates a new
        // one.
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }

}
