/*
 * Receives SIM and subscription broadcasts; on three of them it refreshes the SIM state in
 * MmsConfig and, when the feature is supported and the plugin is idle, starts plugin
 * initialization. Registration works like AppInstallReceiver: one static instance guarded by LOCK,
 * registered on the application context. The work runs through TaskRunner.run instead of directly
 * inside onReceive.
 */
package com.dortavia.receiver;

import tasks.TaskRunner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.hihonor.cspcommon.CspLog;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.util.DortaViaUtils;

/** SIM卡的状态发生改变的时候,进行相关处理 */
public class SimCardStateChangeReceiver extends BroadcastReceiver {
    private static final Object LOCK = new Object();
    /**
     * Non-null exactly while registered; only written while LOCK is held.
     */
    private static volatile BroadcastReceiver sSimCardStateChangeReceiver;

    public static void registerSimCardStateChangeReceiver() {
        synchronized (LOCK) {
            if (sSimCardStateChangeReceiver != null) {
                return;
            }
            sSimCardStateChangeReceiver = new SimCardStateChangeReceiver();
            // onReceive acts on only three of the actions added here; airplane mode and
            // package-added broadcasts that arrive go through without any work.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);

            intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
            intentFilter.addAction("com.hihonor.intent.action.ACTION_SUBINFO_RECORD_UPDATED");
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intentFilter.addAction("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");

            MmsApp.getApplication()
                    .getApplicationContext()
                    .registerReceiver(sSimCardStateChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            CspLog.i(
                    "xiaoyuan",
                    "SimCardStateChangeReceiver registerSimCardStateChangeReceiver: "
                            + sSimCardStateChangeReceiver);
        }
    }

    public static void unRegisterSimCardStateChangeReceiver() {
        synchronized (LOCK) {
            if (sSimCardStateChangeReceiver == null) {
                return;
            }
            Context context = MmsApp.getApplication().getApplicationContext();
            context.unregisterReceiver(sSimCardStateChangeReceiver);
            CspLog.i(
                    "xiaoyuan",
                    "SimCardStateChangeReceiver unRegisterSimCardStateChangeReceiver: "
                            + sSimCardStateChangeReceiver);
            // Cleared after unregistering so that registerSimCardStateChangeReceiver can register
            // again later.
            sSimCardStateChangeReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if ("com.hihonor.intent.action.ACTION_SUBINFO_RECORD_UPDATED".equals(action)
                || "android.intent.action.SIM_STATE_CHANGED".equals(action)
                || "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED".equals(action)) {
            // The SIM state is updated first, then plugin initialization is tried only when
            // MmsConfig reports support and DortaViaUtils reports the plugin idle; the lambda
            // keeps the context that onReceive was given.
            TaskRunner.run(
                    () -> {
                        MmsConfig.updateSimState(context);
                        if (MmsConfig.isDortaViaSupported()
                                && DortaViaUtils.isPluginIdle()) {
                            DortaViaUtilControl.initDortaViaPlugin(context);
                        }
                    });
        }
    }
}
