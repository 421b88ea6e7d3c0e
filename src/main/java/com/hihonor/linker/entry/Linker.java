/*
 * Entry point for a host app to load an external package through PluginService and reach the
 * IProcessorFactory service it provides. A single static state (abnormal, inactive, initializing,
 * ready) guards that process: tryInit moves it to initializing, the listener built by
 * getPluginServiceCallback sets ready or abnormal, and uninstall or reset return it to inactive.
 * The expected call order is attach (stores host context and callback), then onCreate or
 * tryAttachPlugin, then tryInit. Callers then fetch the factory at once with getProcessorFactory
 * or wait briefly with pendProcessorFactory. Every public method catches Throwable, reports it and
 * returns a neutral value such as null, false or 0.
 */
package com.hihonor.linker.entry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.linker.R;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.hihonor.linker.framework.Configuration;
import com.hihonor.linker.framework.PluginService;
import com.hihonor.linker.framework.core.PackageSource;
import com.hihonor.linker.framework.core.pm.LinkerPackageUtils;
import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.utils.ExceptionReport;
import com.hihonor.linker.utils.FileUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class Linker {
    private static final int STATE_ABNORMAL = 0;
    private static final int STATE_INACTIVE = 1;
    private static final int STATE_INITIALIZING = 2;
    private static final int STATE_READY = 3;
    private static final String TAG = "DortaViaLinker";
    /**
     * Monitor guarding state changes; setState notifies on it so pendProcessorFactory waiters wake
     * as soon as initialization ends.
     */
    private static final Object STATE_LOCK = new Object();
    /**
     * Starts at 1, which is STATE_INACTIVE, so the first tryInit passes its compare-and-set.
     */
    private static final AtomicInteger LINKER_STATE = new AtomicInteger(1);
    /**
     * Set once by tryAttachPlugin; nothing in this class clears it, so PluginService.attach runs
     * at most once per process.
     */
    private static final AtomicBoolean ATTACH_STATE = new AtomicBoolean(false);
    /**
     * Set by tryInit and read in onInit to log how long initialization took.
     */
    private static long startMillis = 0;
    /**
     * Supplied by attach; the listener built in tryInit forwards results to it, so attach must run
     * before tryInit.
     */
    private Callback mCallback = null;

    public static final int SWITCH_MERGE_FEATURE = 4;

    private Linker() {
    }

    public static Linker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds the listener that PluginService calls back into, turning its results into state
     * changes and host callbacks.
     */
    private static PluginService.OnPluginListener getPluginServiceCallback(@NonNull
    final Callback callback) {
        return new PluginService.OnPluginListener() {
            @Override
            public void onInit(boolean success, String message) {
                try {
                    // Goes through setState rather than setting LINKER_STATE directly so threads
                    // blocked in pendProcessorFactory are woken.
                    setState(success ? STATE_READY : STATE_ABNORMAL);
                    long useTime = java.lang.System.currentTimeMillis() - startMillis;
                    Log.i(TAG, String.format(Locale.ENGLISH, "attach linker %s. times:%d",
                            success ? "success" : "failed", useTime));
                    callback.onAttach(success, message);
                    // A failed init is also recorded as a JSON event through FileUtils, with the
                    // current time as happenTime.
                    if (!success) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("eventId", "sm_plugin_load_failed");
                            jsonObject.put("scene", "plugin init fail");
                            jsonObject.put("happenTime", System.currentTimeMillis());
                            FileUtils.writeJsonToFile(ContextUtils.getHostContext(), jsonObject);
                        } catch (JSONException e) {
                            Log.e(TAG, "doTimeOutDiscard e:" + e.getMessage());
                        }
                    }
                } catch (Throwable e) {
                    ExceptionReport.reportException(e);
                }
            }

            @Override
            public void onLoad(String pkgName) {
                Log.i(TAG, pkgName);
                // Only the "plugin_update" notification reaches the host; other package names are
                // just logged.
                if ("plugin_update".equals(pkgName)) {
                    try {
                        callback.onUpdate();
                    } catch (Throwable e) {
                        ExceptionReport.reportException(e);
                    }
                }
            }
        };
    }

    /**
     * Setting and notifying under the same lock as pendProcessorFactory's wait keeps a waiter from
     * missing the change.
     */
    private static void setState(int state) {
        synchronized (STATE_LOCK) {
            LINKER_STATE.set(state);
            STATE_LOCK.notifyAll();
        }
    }

    /**
     * 是否存在插件
     *
     * @return boolean
     */
    public boolean containPlugin() {
        // Returns a constant false; getFeature, isSupportA2P and the configuration in tryInit all
        // consult it.
        return false;
    }

    /**
     * 启动linker时，调用attach
     *
     * @param context  application context
     * @param callback 回调
     */
    @SuppressWarnings("unused")
    public void attach(Context context, @NonNull
    Callback callback) {
        // Only stores the context and callback and logs a start event; loading begins later in
        // tryAttachPlugin and tryInit.
        try {
            ContextUtils.setHostContext(context);
            this.mCallback = callback;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("eventId", "sms_app_start");
                jsonObject.put("scene", "MMS start");
                jsonObject.put("happenTime", System.currentTimeMillis());
                FileUtils.writeJsonToFile(ContextUtils.getHostContext(), jsonObject);
            } catch (JSONException e) {
                Log.e(TAG, "doTimeOutDiscard e:" + e.getMessage());
            }
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
    }

    /**
     * 获取智能短信ui feature
     *
     * @return int
     */
    @SuppressWarnings("unused")
    public int getFeature() {
        // Returns 0 if no source qualifies or if any step throws.
        int feature = 0;
        int maxDortaViaVersion = 0;
        try {
            final Resources hostRes = ContextUtils.getHostContext().getResources();
            String sign = hostRes.getString(R.string.sign_dortavia);
            String pkgName = hostRes.getString(R.string.pkg_dortavia);
            final PackageInfo dortaViaInfo = LinkerPackageUtils.getPackageInfo(ContextUtils.getHostContext(), pkgName);
            // The installed package counts only when all three checks hold: V2 package, signature
            // matching the preset sign, and base API version at most 2.
            boolean isDortaViaAvailable = LinkerPackageUtils.isV2Package(dortaViaInfo)
                    && LinkerPackageUtils.verifyPackage(dortaViaInfo, sign)
                    && LinkerPackageUtils.getPackageBaseApiVersion(dortaViaInfo) <= 2;
            if (isDortaViaAvailable) {
                feature = LinkerPackageUtils.getPackageUIFeature(dortaViaInfo);
                maxDortaViaVersion = dortaViaInfo.versionCode;
            }
            if (containPlugin()) {
                // Removing "0b" leaves "1111111", which parses in base 2 as 127, so all seven low
                // feature bits are set.
                feature = Integer.valueOf("0b1111111".replace("0b", ""), 2);
            }
            final PackageSource packageSource = LinkerPackageUtils.getLinkerInstalledPackage(ContextUtils.getHostContext());
            // This check runs last and overrides earlier results: if the package-qualifying step
            // found versionCode 10 and an app-data-installed package has version 12 with base API
            // 2, the app-data package's feature is returned.
            if (packageSource != null && packageSource.getSource() == PackageSource
                    .Source.APP_DATA_INSTALLED && packageSource.getBaseSdkApiVersion() <= 2
                    && maxDortaViaVersion < packageSource.getPackageVersion()) {
                feature = packageSource.getFeature();
            }
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
        return feature;
    }

    /**
     * 获取linker服务
     *
     * @return IProcessorFactory
     */
    public IProcessorFactory getProcessorFactory() {
        // Does not block: returns null at once unless state is ready; use pendProcessorFactory to
        // wait for an ongoing init.
        try {
            if (LINKER_STATE.get() != STATE_READY) {
                Log.w(TAG, "linker is not ready");
                return null;
            }
            return PluginService.getInstance().findService(IProcessorFactory.class);
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
            Log.e(TAG, "get processor factory error");
        }
        return null;
    }

    /**
     * 获取隐私条款是否通过
     *
     * @return boolean
     */
    public boolean isAllowPrivacy() {
        try {
            // False when attach has not stored a callback or when the callback throws.
            return mCallback != null && mCallback.isAllowPrivacy();
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
            return false;
        }
    }

    /**
     * 获取是否已经加载完成
     *
     * @return boolean
     */
    @SuppressWarnings("unused")
    public boolean isAttached() {
        try {
            return STATE_READY == LINKER_STATE.get();
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
        return false;
    }

    /**
     * 获取linker状态是否空闲
     *
     * @return boolean
     */
    @SuppressWarnings("unused")
    public boolean isIdle() {
        try {
            // Idle means nothing is loading or loaded, so tryInit would start a new attempt from
            // either of these two states.
            return LINKER_STATE.get() == STATE_ABNORMAL || STATE_INACTIVE == LINKER_STATE.get();
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
        return false;
    }

    public boolean isLinkerEnabled() {
        try {
            return mCallback != null && mCallback.isLinkerEnabled();
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
        return false;
    }

    /**
     * 根据版本判断是否支持发送a2p短信
     *
     * @return boolean
     */
    public boolean isSupportA2P() {
        // Unlike getFeature, no version comparison is made; any one qualifying source is enough to
        // return true.
        try {
            if (containPlugin()) {
                return true;
            }
            final Resources hostRes = ContextUtils.getHostContext().getResources();
            String sign = hostRes.getString(R.string.sign_dortavia);
            String pkgName = hostRes.getString(R.string.pkg_dortavia);
            final PackageInfo dortaViaInfo = LinkerPackageUtils.getPackageInfo(ContextUtils.getHostContext(), pkgName);
            boolean isDortaViaAvailable = LinkerPackageUtils.isV2Package(dortaViaInfo)
                    && LinkerPackageUtils.verifyPackage(dortaViaInfo, sign)
                    && LinkerPackageUtils.getPackageBaseApiVersion(dortaViaInfo) <= 2;
            if (isDortaViaAvailable) {
                return true;
            }
            final PackageSource packageSource = LinkerPackageUtils.getLinkerInstalledPackage(ContextUtils.getHostContext());
            if (packageSource != null && packageSource.getSource() == PackageSource
                    .Source.APP_DATA_INSTALLED && packageSource.getBaseSdkApiVersion() <= 2) {
                return true;
            }

        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
        return false;
    }

    public boolean isSupportLinkerFeature() {
        try {
            return mCallback != null && mCallback.isSupportLinkerFeature();
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
        return false;
    }

    public boolean isUsingInstalledPackage() {
        try {
            final PackageSource packageSource = LinkerPackageUtils.getLinkerInstalledPackage(ContextUtils.getHostContext());
            // Only a system-installed source counts; an app-data-installed package returns false
            // here.
            return packageSource != null && packageSource.getSource() == PackageSource
                    .Source.ANDROID_SYSTEM_INSTALLED;
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
        return false;
    }

    @SuppressWarnings("unused")
    public void onCreate() {
        // Outside the main process isLazyInit is true, so initialization starts right after
        // attaching; in the main process the host must call tryInit itself.
        tryAttachPlugin(ContextUtils.getHostContext(), !ContextUtils.isMainProcess(ContextUtils.getHostContext()));
    }

    /**
     * 通知linker某个apk已经被卸载，如果时智能短信，则linker重置状态
     *
     * @param pkgName 卸载apk包名
     */
    @SuppressWarnings("unused")
    public void onModuleUninstall(String pkgName) {
        try {
            // PluginService decides whether the removed package was the loaded one; only then is
            // state reset to inactive, letting tryInit run again.
            if (PluginService.getInstance().onModuleUninstall(pkgName)) {
                setState(STATE_INACTIVE);
            }
        } catch (Throwable e) {
            LogUtils.warn(TAG, pkgName + " uninstall error ");
            LogUtils.debug(TAG, pkgName + " uninstall error " + e.getMessage());
            ExceptionReport.reportException(e);
        }
    }

    /**
     * pend获取linker实例
     *
     * @return IProcessorFactory
     */
    public IProcessorFactory pendProcessorFactory() {
        try {
            LogUtils.info(TAG, "pend processor factory.");
            synchronized (STATE_LOCK) {
                // Waits only while initializing; if state is inactive or abnormal on entry, the
                // loop is skipped and findService is queried directly.
                while (LINKER_STATE.get() == STATE_INITIALIZING) {
                    try {
                        LogUtils.info(TAG, "wait for linker to attach.");
                        // 等待 1.5秒
                        STATE_LOCK.wait(1500L);
                        if (LINKER_STATE.get() != STATE_READY) {
                            LogUtils.warn(TAG, "linker is not ready.");
                            return null;
                        }
                    } catch (InterruptedException e) {
                        Log.w(TAG, "wait for linker to attach, interrupted.");
                        return null;
                    }
                }
            }
            return PluginService.getInstance().findService(IProcessorFactory.class);
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
            Log.e(TAG, "get processor factory error");
        }
        return null;
    }

    /**
     * 置释放资源
     */
    @SuppressWarnings("unused")
    public void reset() {
        try {
            // State becomes inactive before PluginService is cleared, so getProcessorFactory
            // returns null from this point; ATTACH_STATE stays set, so later attach calls skip
            // PluginService.attach.
            setState(STATE_INACTIVE);
            PluginService.getInstance().clear();
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
    }

    /**
     * 尝试挂载
     *
     * @param context  application context
     * @param isLazyInit 为true时挂载后立即初始化
     */
    public void tryAttachPlugin(final Context context, boolean isLazyInit) {
        try {
            // compareAndSet lets exactly one caller perform the attach; later callers only log,
            // yet still reach the init step below.
            if (!ATTACH_STATE.compareAndSet(false, true)) {
                Log.d(TAG, "tryAttachPlugin has attached");
            } else {
                PluginService.getInstance().attach(context);
            }
            if (isLazyInit) {
                // Passes false, so initialization started here is not marked high priority.
                tryInit(false);
            }
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
    }

    /**
     * 尝试初始化linker
     */
    public void tryInit(boolean finalIsWorkThread) {
        try {
            // Only one thread wins either compare-and-set, so concurrent calls start a single
            // initialization; a previous failure (abnormal) may be retried.
            if (LINKER_STATE.compareAndSet(STATE_INACTIVE, STATE_INITIALIZING)
                    || LINKER_STATE.compareAndSet(STATE_ABNORMAL, STATE_INITIALIZING)) {
                startMillis = java.lang.System.currentTimeMillis();
                Log.i(TAG, "Linker start to initialize.");
                // Repeats the state already set by the compare-and-set so waiters on STATE_LOCK
                // are notified.
                setState(STATE_INITIALIZING);
                final Resources hostRes = ContextUtils.getHostContext().getResources();
                String pkgName = hostRes.getString(R.string.pkg_dortavia);
                String sign = hostRes.getString(R.string.sign_dortavia);
                // Describes the package to load: name and preset sign from host resources, SDK and
                // base API version 2, a UI feature mask of 127 and the configured module name and
                // version.
                Configuration c = Configuration.build().setIsMainThread(ContextUtils.isMainThread())
                        .setPackageName(pkgName).setPresetSign(sign).
                                setSdkAPiVersion(2).setBaseSdkApiVersion(2)
                        .setUiFeature(Integer.valueOf("0b1111111".replace("0b", ""), 2))
                        .setModuleVersion(802307).setModuleName("dortavia").
                        setLinkerEntry(hostRes.getString(R.string.linker_entry)).setContainPlugin(containPlugin())
                        .setHighPriority(finalIsWorkThread)
                        .add(pkgName, sign);
                // Initialization completes asynchronously through the listener, which sets ready
                // or abnormal.
                PluginService.getInstance().init(getPluginServiceCallback(mCallback), c);
            } else if (LINKER_STATE.get() == STATE_INITIALIZING) {
                Log.d(TAG, "Linker is initializing ...");
            } else {
                Log.d(TAG, "Linker has been initialized");
            }
        } catch (Throwable e) {
            Log.e(TAG, "Linker init error:" + e);
            ExceptionReport.reportException(e);
            // Setting abnormal lets a later tryInit retry, and the callback is told about the
            // failure directly because the listener will not fire.
            setState(STATE_ABNORMAL);
            if (mCallback != null) {
                mCallback.onAttach(false, "Linker init error.");
            }
        }
    }

    /**
     * Implemented by the host; privacy, enablement and feature queries are delegated here, and
     * init results and update notices are delivered here.
     */
    public interface Callback {
        /**
         * 隐私条款是否通过
         *
         * @return boolean true：通过
         */
        boolean isAllowPrivacy();

        boolean isLinkerEnabled();

        boolean isSupportLinkerFeature();

        void onAttach(boolean success, String message);

        void onUpdate();
    }

    /**
     * Holder class: the JVM creates INSTANCE only when getInstance first touches it, giving lazy,
     * thread-safe creation without locking.
     */
    private static class SingletonHolder {
        private static final Linker INSTANCE = new Linker();
    }
}
