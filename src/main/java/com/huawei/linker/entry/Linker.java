/*
 * Connects a host app to a plugin framework and hands out its processor factory once the plugin is
 * ready. A lazily created singleton keeps the host callback, and one process-wide state shared
 * through an atomic integer and STATE_LOCK moves from INACTIVE to INITIALIZING and then to READY
 * or ABNORMAL. The host calls attach first to store the context and callback, then onCreate or
 * tryAttachPlugin to attach PluginService, then tryInit, whose plugin listener sets the final
 * state and wakes threads waiting in pendProcessorFactory. getFeature and isSupportA2P check a
 * signed package, a bundled plugin and an app-data installed package to decide which feature mask
 * applies.
 */
package com.huawei.linker.entry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.huawei.linker.entry.api.IProcessorFactory;
import com.huawei.linker.framework.Configuration;
import com.huawei.linker.framework.PluginService;
import com.huawei.linker.framework.core.PackageSource;
import com.huawei.linker.framework.core.pm.LinkerPackageUtils;
import com.huawei.linker.framework.utils.LogUtils;
import com.huawei.linker.wrapper.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NonNull;

public final class Linker {
    /**
     * Same value as LinkerFeature.SWITCH_MERGE_FEATURE, so either constant tests the same bit.
     */
    public static final int SWITCH_MERGE_FEATURE = 4;

    private static final String TAG = "Linker";

    private static final String MARKET_FLAVOR = "market";

    /**
     * Lifecycle values kept in LINKER_STATE; isIdle counts ABNORMAL and INACTIVE as idle, and
     * tryInit only starts from INACTIVE.
     */
    private static final int STATE_ABNORMAL = 0;

    private static final int STATE_INACTIVE = 1;

    private static final int STATE_INITIALIZING = 2;

    private static final int STATE_READY = 3;

    /**
     * Monitor for state changes: setState notifies on it and pendProcessorFactory waits on it.
     */
    private static final Object STATE_LOCK = new Object();

    /**
     * Starts INACTIVE, so the first tryInit call is allowed to begin initialisation.
     */
    private static final AtomicInteger LINKER_STATE = new AtomicInteger(STATE_INACTIVE);

    /**
     * Set to true by the first tryAttachPlugin so that PluginService.attach runs at most once;
     * reset does not clear it.
     */
    private static final AtomicBoolean ATTACH_STATE = new AtomicBoolean(false);

    /**
     * Set by attach; the isAllowPrivacy, isLinkerEnabled and isSupportLinkerFeature queries return
     * false while it is null.
     */
    private Callback mCallback = null;

    private Linker() {
    }

    /**
     * The holder class is loaded only on the first call, so the instance is created lazily without
     * locking.
     */
    public static Linker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public interface Callback {

        /**
         * 回调接口：Linker 是否启用
         *
         * @return 是否启用
         */
        boolean isLinkerEnabled();

        /**
         * 接口，是否允许隐私协议
         *
         * @return 是否允许隐私协议
         */
        boolean isAllowPrivacy();

        /**
         * 回调接口：是否支持 Linker 特性
         *
         * @return 是否支持Linkerfeature Feature
         */
        boolean isSupportLinkerFeature();

        /**
         * 初始化完成
         *
         * @param success 是否成功
         * @param error 错误详情
         */
        void onAttach(boolean success, String error);

        /**
         * 插件升级
         */
        void onUpdate();
    }

    private static class SingletonHolder {
        private static final Linker INSTANCE = new Linker();
    }

    /**
     * Adapts plugin events to the host callback; lombok's NonNull rejects a null callback with
     * NullPointerException before the listener is built.
     */
    private static PluginService.OnPluginListener getPluginServiceCallback(@NonNull final Callback callback) {
        return new PluginService.OnPluginListener() {
            @Override
            public void onInit(boolean isSuccess, String error) {
                if (isSuccess) {
                    Log.i(TAG, "attach linker success.");
                } else {
                    Log.w(TAG, "attach linker error.");
                }
                // The state is set before the host is told, so code running inside onAttach
                // already sees isAttached match the result.
                setState(isSuccess ? STATE_READY : STATE_ABNORMAL);
                callback.onAttach(isSuccess, error);
            }

            @Override
            public void onLoad(String event) {
                LogUtils.d(TAG, event);
                // Only the "plugin_update" event reaches the host; any other event is just logged.
                if ("plugin_update".equals(event)) {
                    callback.onUpdate();
                }
            }
        };
    }

    /**
     * Setting the value under the lock and calling notifyAll wakes threads blocked in
     * pendProcessorFactory; setting the atomic alone would not wake them.
     */
    private static void setState(int state) {
        synchronized (STATE_LOCK) {
            LINKER_STATE.set(state);
            STATE_LOCK.notifyAll();
        }
    }

    /**
     * Must run before onCreate and tryInit, which read the stored host context and pass mCallback
     * to the plugin listener.
     */
    public void attach(Context context, @NonNull Callback callback) {
        ContextUtils.setHostContext(context);
        this.mCallback = callback;
    }

    /**
     * Starts from the UI feature and versionCode of the hbm package when it is V2, verifies
     * against the hbm signature and has base API 2 or lower. Otherwise the result is 0, because
     * containPlugin returns false. An app-data installed package with base API 2 or lower replaces
     * that result only when its version is strictly higher. For example, package versionCode 100
     * and installed version 200 return the installed feature; at equal versions the package
     * feature is kept.
     */
    public int getFeature() {
        int apkFeature = 0;
        String signature = ContextUtils.getHostContext().getResources().getString(
            R.string.sign_hbm);
        PackageInfo packageInfo = LinkerPackageUtils.getPackageInfo(
            ContextUtils.getHostContext(), ContextUtils.getHostContext().getResources().getString(
            R.string.pkg_hbm));
        int apkVersionCode = 0;
        if (
            LinkerPackageUtils.isV2Package(packageInfo) &&
            LinkerPackageUtils.verifyPackage(packageInfo, signature)
            && LinkerPackageUtils.getPackageBaseApiVersion(packageInfo) <= 2
        ) {
            apkFeature = LinkerPackageUtils.getPackageUIFeature(packageInfo);
            apkVersionCode = packageInfo.versionCode;
            if (containPlugin() && apkVersionCode < 110113303) {
                // Parses "1111111" in base 2, giving 127 with the seven low bits set, and pins the
                // version so that an installed package must exceed 110113303 to win.
                apkFeature = Integer.valueOf("0b1111111".replace("0b", ""), 2);
                apkVersionCode = 110113303;
            }
        } else {
            if (!containPlugin()) {
                apkFeature = 0;
            } else {
                apkFeature = Integer.valueOf("0b1111111".replace("0b", ""), 2);
                apkVersionCode = 110113303;
            }
        }

        // May be null, and the null check below then keeps apkFeature.
        PackageSource packageSource = LinkerPackageUtils.getLinkerInstalledPackage(ContextUtils.getHostContext());
        if (packageSource != null && packageSource.getSource() == PackageSource.Source.APP_DATA_INSTALLED
            && packageSource.getBaseSdkApiVersion() <= 2
                    && (apkVersionCode < packageSource.getPackageVersion())) {
            return packageSource.getFeature();
        }
        return apkFeature;
    }

    /**
     * Try to get processor factory instant without wait, return null if plugin is not ready
     *
     * @return processor factory of linker, null if plugin is not ready
     */
    public IProcessorFactory getProcessorFactory() {
        // Does not block: returns null right away unless the state is READY, and also returns null
        // if the lookup throws.
        try {
            if (LINKER_STATE.get() != STATE_READY) {
                Log.w(TAG, "linker is not ready");
                return null;
            }
            return PluginService.getInstance().findService(IProcessorFactory.class);
        } catch (Exception e) {
            Log.e(TAG, "get processor factory error");
        }
        return null;
    }

    /**
     * 是否允许隐私协议，未设置回调时返回false
     *
     * @return 是否允许隐私协议
     */
    public boolean isAllowPrivacy() {
        return mCallback != null && mCallback.isAllowPrivacy();
    }

    /**
     * 初始化完成
     *
     * @return true 初始化成功，false 未初始化成功
     */
    public boolean isAttached() {
        return STATE_READY == LINKER_STATE.get();
    }

    /**
     * 闲置
     *
     * @return true 空闲，false 未空闲
     */
    public boolean isIdle() {
        // INITIALIZING and READY count as busy.
        return LINKER_STATE.get() == STATE_ABNORMAL || STATE_INACTIVE == LINKER_STATE.get();
    }

    /**
     * Linker 是否启用，未设置回调时返回false
     *
     * @return 是否启用
     */
    public boolean isLinkerEnabled() {
        return mCallback != null && mCallback.isLinkerEnabled();
    }

    /**
     * 是否支持 Linker 特性，未设置回调时返回false
     *
     * @return 是否支持Linkerfeature Feature
     */
    public boolean isSupportLinkerFeature() {
        return mCallback != null && mCallback.isSupportLinkerFeature();
    }

    /**
     * Returns true as soon as one source qualifies: a bundled plugin, the verified hbm package, or
     * an app-data installed package with base API 2 or lower; unlike getFeature, no versions are
     * compared.
     */
    public boolean isSupportA2P() {
        if (containPlugin()) {
            return true;
        }
        String signature = ContextUtils.getHostContext().getResources().getString(
                R.string.sign_hbm);
        PackageInfo packageInfo = LinkerPackageUtils.getPackageInfo(
                ContextUtils.getHostContext(), ContextUtils.getHostContext().getResources().getString(
                R.string.pkg_hbm));
        if (LinkerPackageUtils.isV2Package(packageInfo) &&
                LinkerPackageUtils.verifyPackage(packageInfo, signature)
                && LinkerPackageUtils.getPackageBaseApiVersion(packageInfo) <= 2) {
            return true;
        }
        PackageSource packageSource = LinkerPackageUtils.getLinkerInstalledPackage(ContextUtils.getHostContext());
        if (packageSource != null && packageSource.getSource() == PackageSource.Source.APP_DATA_INSTALLED
                && packageSource.getBaseSdkApiVersion() <= 2) {
            return true;
        }
        return false;
    }

    /**
     * 是否使用系统已安装的插件包
     *
     * @return true 系统已安装，false 其他
     */
    public boolean isUsingInstalledPackage() {
        PackageSource source = LinkerPackageUtils.getLinkerInstalledPackage(ContextUtils.getHostContext());
        // Only ANDROID_SYSTEM_INSTALLED counts, so an APP_DATA_INSTALLED package gives false.
        return source != null
                && source.getSource() == PackageSource.Source.ANDROID_SYSTEM_INSTALLED;
    }

    /**
     * 尝试加载插件，非主进程立即初始化
     */
    public void onCreate() {
        // In the main process this only attaches and leaves tryInit to a later call; other
        // processes initialise at once.
        tryAttachPlugin(ContextUtils.getHostContext(), !ContextUtils.isMainProcess(ContextUtils.getHostContext()));
    }

    /**
     * 卸载插件
     */
    public void onModuleUninstall(String moduleName) {
        try {
            // The state goes back to INACTIVE only when PluginService reports the module handled,
            // which lets a later tryInit run again.
            if (PluginService.getInstance().onModuleUninstall(moduleName)) {
                setState(STATE_INACTIVE);
            }
        } catch (Throwable error) {
            LogUtils.w(TAG, moduleName + " uninstall error ");
            LogUtils.d(TAG, moduleName + " uninstall error " + error.getMessage());
        }
    }

    /**
     * Wait for plugin to be attached, return null if plugin is not ready after wait to a limited
     * time
     *
     * @return processor factory of linker, null if plugin is not ready after wait to a limited time
     */
    public IProcessorFactory pendProcessorFactory() {
        // Waits only while the state is INITIALIZING; any other state skips the wait and asks
        // findService directly.
        try {
            LogUtils.i(TAG, "pend processor factory.");
            synchronized (STATE_LOCK) {
                while (LINKER_STATE.get() == STATE_INITIALIZING) {
                    try {
                        LogUtils.i(TAG, "wait for linker to attach.");
                        // Waits at most about 1500 ms. Because any non-READY state after waking
                        // returns null, a timeout or spurious wakeup while still INITIALIZING ends
                        // the call instead of looping.
                        STATE_LOCK.wait(1500);
                        if (LINKER_STATE.get() != STATE_READY) {
                            LogUtils.w(TAG, "linker is not ready.");
                            return null;
                        }
                    } catch (InterruptedException error) {
                        Log.w(TAG, "wait for linker to attach, interrupted.");
                        return null;
                    }
                }
            }
            return PluginService.getInstance().findService(IProcessorFactory.class);
        } catch (Exception e) {
            Log.e(TAG, "get processor factory error");
        }
        return null;
    }

    /**
     * 重置状态并清理插件服务
     */
    public void reset() {
        // Returning the state to INACTIVE lets tryInit run again; ATTACH_STATE stays set, so a
        // later attach step is skipped.
        setState(STATE_INACTIVE);
        PluginService.getInstance().clear();
    }

    /**
     * 加载插件
     * 1) 已加载，直接返回
     * 2) 未加载，建立加载插件前的准备
     * 3) 如果需要立即初始化，立即初始化
     */
    public void tryAttachPlugin(Context context, boolean isInitImmediately) {
        // The compare-and-set lets only the first caller attach, while every caller can still
        // request initialisation.
        if (!ATTACH_STATE.compareAndSet(false, true)) {
            Log.d(TAG, "tryAttachPlugin has attached");
        } else {
            PluginService.getInstance().attach(context);
        }
        if (isInitImmediately) {
            tryInit(false);
        }
    }

    /**
     * 初始化插件框架，仅在未激活状态下执行
     *
     * @param isHighPriority 是否高优先级
     */
    public void tryInit(boolean isHighPriority) {
        try {
            // Only the first caller from INACTIVE proceeds; repeated or concurrent calls, and
            // calls after ABNORMAL, log the state and return until reset or onModuleUninstall
            // restores INACTIVE.
            if (!LINKER_STATE.compareAndSet(STATE_INACTIVE, STATE_INITIALIZING)) {
                Log.d(TAG, String.format(
                        Locale.ENGLISH, "unexpected state(%d) for attach.", LINKER_STATE.get()
                ));
                return;
            }

            Log.i(TAG, "begin to attaching linker.");
            setState(STATE_INITIALIZING);
            // Describes this build to the framework: API and base API 2, UI feature 127, module
            // version 110113303, module "dortavia" with its entry class, and the hbm package and
            // signature as a preset pair.
            Configuration configuration = Configuration.build()
                    .setIsMainProcess(ContextUtils.isMainProcess(ContextUtils.getHostContext()))
                    .setPackageName(
                            ContextUtils.getHostContext().getResources().getString(R.string.pkg_hbm)
                    )
                    .setPresetSign(
                            ContextUtils.getHostContext().getResources().getString(R.string.sign_hbm)
                    )
                    .setSdkAPiVersion(2)
                    .setBaseSdkApiVersion(2)
                    .setUiFeature(Integer.valueOf("0b1111111".replace("0b", ""), 2))
                    .setModuleVersion(110113303)
                    .setModuleName("dortavia")
                    .setLinkerEntry("com.huawei.linker.open.config.LinkerEntry")
                    .setContainPlugin(containPlugin())
                    .setHighPriority(isHighPriority)
                    .add(ContextUtils.getHostContext().getResources().getString(R.string.pkg_hbm),
                            ContextUtils.getHostContext().getResources().getString(R.string.sign_hbm));
            // The listener built here moves the state to READY or ABNORMAL once the framework
            // finishes.
            PluginService.getInstance().init(
                    getPluginServiceCallback(this.mCallback),
                    configuration
            );
        } catch (Exception error) {
                // A synchronous failure ends in ABNORMAL and is reported to the host as a failed
                // attach.
                Log.e(TAG, "init plugin framework error");
                setState(STATE_ABNORMAL);
                this.mCallback.onAttach(false, "init plugin framework error.");
        }
    }

    /**
     * Returns false, so the bundled-plugin branches in getFeature and isSupportA2P are not taken
     * and the configuration reports no contained plugin.
     */
    public boolean containPlugin() {
        return false;
    }
}
