/*
 * Watches package add, remove and change broadcasts, keeps only those for the current plugin
 * package, and replays them on one background thread that updates the plugin environment.
 * registerAppInstallReceiver and unRegisterAppInstallReceiver share one static receiver guarded by
 * LOCK, so repeated calls register or unregister at most once. onReceive passes the action and the
 * EXTRA_REPLACING flag to PluginApkMaintainRunnable. The runnable sends replacement events to
 * replacedPluginApk and plain adds or removals to installPluginApk or uninstallPluginApk. A plain
 * ACTION_PACKAGE_CHANGED reaches the runnable but matches no branch.
 */
package com.dortavia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.dortavia.hwcontroller.AdInterceptorUtils;
import com.dortavia.hwcontroller.DortaViaProcessorFactory;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.proxy.LinkerProxy;
import com.dortavia.util.EnvUtils;
import com.dortavia.util.DortaViaObservable;
import com.dortavia.util.DortaViaSwitcher;
import com.dortavia.util.DortaViaUtils;
import safe.util.SafeInterfaceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppInstallReceiver extends BroadcastReceiver {
    /**
     * Set as the worker thread's name at the start of every run, so log lines from this pool can
     * be told apart.
     */
    private static final String THREAD_NAME_PLUGIN_MAINTAIN = "xiaoyuan-pool-pluginMaintain";
    /**
     * A single thread runs the queued plugin events one at a time, in the order onReceive
     * submitted them.
     */
    private static final ExecutorService PLUGIN_APK_MAINTAIN_THREAD_POOL =
            Executors.newSingleThreadExecutor();
    private static final Object LOCK = new Object();
    /**
     * Non-null exactly while a receiver is registered; it is only written while LOCK is held.
     */
    private static volatile BroadcastReceiver sAppInstallReceiver = null;

    /**
     * Registers with the application context so the receiver outlives any activity; the "package"
     * data scheme is required because package broadcasts carry a package: URI, and a filter
     * without that scheme would not match them.
     */
    public static void registerAppInstallReceiver() {
        synchronized (LOCK) {
            if (sAppInstallReceiver != null) {
                return;
            }
            if (sAppInstallReceiver == null) {
                sAppInstallReceiver = new AppInstallReceiver();
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                intentFilter.addDataScheme("package");
                MmsApp.getApplication()
                        .getApplicationContext()
                        .registerReceiver(sAppInstallReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                CspLog.i(
                        "xiaoyuan",
                        "AppInstallReceiver registerAppInstallReceiver sAppInstallReceiver="
                                + sAppInstallReceiver);
            }
        }
    }

    /**
     * Does nothing when nothing is registered; afterwards the field is null, so a later register
     * call creates and registers a fresh receiver.
     */
    public static void unRegisterAppInstallReceiver() {
        synchronized (LOCK) {
            if (sAppInstallReceiver == null) {
                return;
            }
            if (sAppInstallReceiver != null) {
                Context context = MmsApp.getApplication().getApplicationContext();
                context.unregisterReceiver(sAppInstallReceiver);
                CspLog.i(
                        "xiaoyuan",
                        "AppInstallReceiver unRegisterAppInstallReceiver appInstallReceiver="
                                + sAppInstallReceiver);
                // Cleared only after unregisterReceiver returns, so if that call throws, the field
                // stays set.
                sAppInstallReceiver = null;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts name the package in their data URI; without it there is nothing to
        // compare against the plugin.
        if (intent == null || intent.getData() == null) {
            return;
        }

        // For a URI such as package:com.example.app this yields com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (!DortaViaSwitcher.isCurrentDortaViaPlugin(packageName)) {
            return;
        }
        String action = intent.getAction();
        // During an app update the system sends REMOVED and then ADDED, both with EXTRA_REPLACING
        // true; a missing extra counts as a plain install or removal.
        boolean replacing =
                SafeInterfaceUtils.getIntentBooleanExtra(intent, Intent.EXTRA_REPLACING, false);
        // Queued instead of run inline because onReceive runs on the main thread.
        PLUGIN_APK_MAINTAIN_THREAD_POOL.execute(
                new PluginApkMaintainRunnable(action, replacing, packageName));
    }

    private static class PluginApkMaintainRunnable implements Runnable {

        private final String mAction;
        private final boolean mReplacing;
        private final String mPluginPkgName;

        public PluginApkMaintainRunnable(String action, boolean replacing, String pluginPkgName) {
            this.mAction = action;
            this.mReplacing = replacing;
            this.mPluginPkgName = pluginPkgName;
        }

        @Override
        public void run() {
            try {
                // Applied on every run because the pool thread is reused across tasks.
                Thread.currentThread().setName(THREAD_NAME_PLUGIN_MAINTAIN);
                CspLog.log(
                        "xiaoyuan",
                        "AppInstallReceiver dortaViaPlugin action="
                                + mAction
                                + " replacing="
                                + mReplacing);
                Context context = DortaViaUtils.getMmsAppApplicationContext();
                // Checked before the action so that the REMOVED half of an update never reaches
                // uninstallPluginApk and its settings restore.
                if (mReplacing) {
                    replacedPluginApk(context);
                    return;
                }
                if (Intent.ACTION_PACKAGE_ADDED.equals(mAction)) {
                    installPluginApk(context);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(mAction)) {
                    uninstallPluginApk(context);
                }

            } catch (Throwable e) {
                // Every failure, including Errors, stops here so the pool thread keeps serving
                // later events; only a fixed debug line is logged, not the exception.
                CspLog.d("xiaoyuan", "AppInstallReceiver PluginMaintain error occurs.");
            }
        }

        /**
         * The environment refresh, processor cache clear and observer notice with state 2 happen
         * only when the plugin is idle and A2P is supported; initAdInterceptor runs in either
         * case.
         */
        private void installPluginApk(Context context) {
            if (DortaViaUtils.isPluginIdle() && LinkerProxy.getInstance().isSupportA2P()) {
                EnvUtils.updateEnv();
                DortaViaProcessorFactory.clearProcessorCache();
                EnvUtils.setLinkerPluginAvailable(true);
                DortaViaUtilControl.reportInit(DortaViaUtils.getMmsAppApplicationContext());
                DortaViaUtilControl.setNoShowAgain(context, false);
                DortaViaObservable.notifyObservers(2);
            }
            AdInterceptorUtils.initAdInterceptor();
        }

        /**
         * Skipped unless LinkerProxy reports it is using the installed package. The REMOVED half
         * resets the proxy, marks the plugin unavailable, clears cached processors and notifies
         * state 5. The ADDED half re-enables the plugin like installPluginApk but keeps the
         * processor cache and notifies state 6.
         */
        private void replacedPluginApk(Context context) {
            if (!LinkerProxy.getInstance().isUsingInstalledPackage()) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(mAction)) {
                LinkerProxy.getInstance().reset();
                EnvUtils.setLinkerPluginAvailable(false);
                DortaViaProcessorFactory.clearProcessorCache();
                DortaViaObservable.notifyObservers(5);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(mAction)) {
                if (DortaViaUtils.isPluginIdle() && LinkerProxy.getInstance().isSupportA2P()) {
                    EnvUtils.updateEnv();
                    EnvUtils.setLinkerPluginAvailable(true);
                    DortaViaUtilControl.reportInit(DortaViaUtils.getMmsAppApplicationContext());
                    EnvUtils.setLinkerPluginAvailable(true);
                    DortaViaObservable.notifyObservers(6);
                }
                AdInterceptorUtils.initAdInterceptor();
            }
        }

        /**
         * Acts only when the installed package is in use. It marks the plugin unavailable before
         * handing the removed package name to onModuleUninstall and resetting. It then restores
         * setting parameters and notifies state 3, which the settings fragment handles the same
         * way as state 5.
         */
        private void uninstallPluginApk(Context context) {
            if (LinkerProxy.getInstance().isUsingInstalledPackage()) {
                EnvUtils.setLinkerPluginAvailable(false);
                LinkerProxy.getInstance().onModuleUninstall(mPluginPkgName);
                LinkerProxy.getInstance().reset();
                DortaViaProcessorFactory.clearProcessorCache();
                DortaViaUtilControl.restoreSettingParam(context);
                DortaViaObservable.notifyObservers(3);
            }
        }
    }
}
