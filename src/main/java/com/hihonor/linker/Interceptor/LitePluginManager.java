/*
 * Loads the ad-interception engine from an installed companion package at run time and calls it by
 * reflection. initAdInterceptEngin builds a LinkerDexClassLoader over the package's APK and keeps
 * an instance of its helper class in a static field; init(scene) does this, then prepares
 * TelephonyManagerUtil. isSmsAllowed initialises lazily and invokes the helper under a
 * ReentrantLock shared with loading. It turns failures into InterceptorManager fallbacks and
 * reports every call.
 */
package com.hihonor.linker.Interceptor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.hihonor.linker.entry.ContextUtils;
import com.hihonor.linker.framework.core.plugin.dex.LinkerDexClassLoader;
import com.hihonor.linker.framework.core.pm.LinkerPackageUtils;
import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.framework.utils.PluginFileHelper;
import com.hihonor.linker.framework.utils.Reflector;
import com.hihonor.linker.framework.utils.RunUtil;
import com.hihonor.linker.utils.ExceptionReport;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class LitePluginManager {
    private static final String TAG = "LitePluginManager";
    public static final String LITE_PLUGIN_PACKAGE = "com.hihonor.intelligentmessage";
    /**
     * Read by getLibPath, so it is assigned before createClassLoader runs.
     */
    private PackageInfo mPackageInfo;
    private final ReentrantLock lock = new ReentrantLock();
    private static LitePluginManager sInstance;
    /**
     * Null means the engine is not loaded; isSmsAllowed uses that to trigger initialisation.
     */
    private static Object mAimPreprocessorHelperInstance;

    private LitePluginManager() {
    }

    private void checkAndMkDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            LogUtils.info(TAG, "mkdir lib file");
            if (!file.mkdirs()) {
                LogUtils.warn(TAG, "mkdir lib file failed");
            }
        }
    }

    private ClassLoader createClassLoader(Context hostContext, File sourceApk, ClassLoader parent) throws Exception {
        LogUtils.info(TAG, "createClassLoader start");
        File dexDir = getDir(hostContext, "dex");
        String dexDirCanonicalPath = dexDir.getCanonicalPath();
        return new LinkerDexClassLoader(sourceApk.getCanonicalPath(), dexDirCanonicalPath, getLibPath(hostContext),
            parent);
    }

    private File getDir(Context context, String dname) {
        return context.getDir(dname, Context.MODE_PRIVATE);
    }

    public static synchronized LitePluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LitePluginManager();
        }
        return sInstance;
    }

    /**
     * Builds <plugin base dir>/lib/<package version>/ and creates it when absent, so each package
     * version gets its own directory; an IOException leaves an empty string.
     */
    private String getLibPath(Context context) {
        File dir = PluginFileHelper.getInstance().getPluginBaseDir(context);
        String libPath = "";
        try {
            libPath = dir.getCanonicalPath() + File.separator + "lib" + File.separator
                + LinkerPackageUtils.getPackageVersion(mPackageInfo) + File.separator;
            checkAndMkDir(libPath);
        } catch (IOException e) {
            LogUtils.debug(TAG, "IOException:" + e);
        }
        LogUtils.debug(TAG, "libPath:" + libPath);
        return libPath;
    }

    /**
     * Loads under lock, so a concurrent isSmsAllowed waits until loading ends. INIT_SCENE_LOAD
     * rebuilds even an existing helper, while INIT_SCENE_CALL loads only when none exists. Any
     * Exception marks ENGIN_INIT_FAIL with its message, and a previous helper stays in place
     * because the field is assigned last. The outcome is reported after unlocking.
     */
    private void initAdInterceptEngin(Context hostContext, int scene) {
        LogUtils.info(TAG, "initAdInterceptEngin start");
        lock.lock();
        long startTime = System.currentTimeMillis();
        int result = InterceptorReport.ENGIN_INIT_SUCCESS;
        String failMsg = "";
        try {
            // Always load on the load scene; on other scenes only if not loaded yet
            if (scene == InterceptorReport.INIT_SCENE_LOAD || mAimPreprocessorHelperInstance == null) {
                mPackageInfo = LinkerPackageUtils.getPackageInfo(hostContext, LITE_PLUGIN_PACKAGE);
                // If the lookup yields null, this dereference throws and is caught as a failed
                // init.
                if (mPackageInfo.applicationInfo != null && mPackageInfo.applicationInfo.sourceDir != null) {
                    File sourceApk = new File(mPackageInfo.applicationInfo.sourceDir);
                    ClassLoader classLoader = createClassLoader(hostContext, sourceApk, hostContext.getClassLoader());
                    String clsAimPreprocessorHelper = LinkerPackageUtils.getPackageString(mPackageInfo, "AimPreprocessorHelper",
                        "com.ted.sdk.ads.AimPreprocessorHelper");
                    Class<?> aimPreprocessorHelper = classLoader.loadClass(clsAimPreprocessorHelper);
                    mAimPreprocessorHelperInstance = Reflector.forClass(aimPreprocessorHelper)
                        .getConstructor(Context.class)
                        .newInstance(hostContext);
                } else {
                    failMsg = "applicationInfo or sourceDir is null";
                    result = InterceptorReport.ENGIN_INIT_FAIL;
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "initAdInterceptEngin error:" + e);
            result = InterceptorReport.ENGIN_INIT_FAIL;
            failMsg = e.getMessage();
        } finally {
            lock.unlock();
        }
        long consumeTime = System.currentTimeMillis() - startTime;
        LogUtils.info(TAG, "initAdInterceptEngin end consumeTime:" + consumeTime);
        InterceptorReport.reportAdInterceptResult(scene, consumeTime, result, failMsg);
    }

    /**
     * Runs a load-scene initialisation through RunUtil.run with the current main-thread flag; any
     * throwable is reported rather than propagated.
     */
    public void init() {
        RunUtil.run(ContextUtils.isMainThread(), () -> {
            try {
                init(InterceptorReport.INIT_SCENE_LOAD);
            } catch (Throwable initException) {
                ExceptionReport.reportException(initException);
            }
        });
    }

    /**
     * call lite plugin to judge;
     */
    public Bundle isSmsAllowed(int subId, String content, boolean isAdSwitch, int adType) {
        LogUtils.info(TAG, "isSmsAllowed start");
        long startTime = System.currentTimeMillis();
        Bundle res;
        try {
            // Initialises outside the lock, since init(scene) takes it itself; the field is
            // checked again below because loading can fail.
            if (mAimPreprocessorHelperInstance == null) {
                getInstance().init(InterceptorReport.INIT_SCENE_CALL);
            }
            lock.lock();
            if (mAimPreprocessorHelperInstance != null) {
                // Only content, isAdSwitch and adType reach the engine; subId serves only the IMSI
                // in the report. Holding the lock serialises engine calls with each other and with
                // reloads.
                res = (Bundle) Reflector.onInstance(mAimPreprocessorHelperInstance)
                    .createMethod("isSmsAllowed",
                        String.class, boolean.class, int.class)
                    .invoke(content, isAdSwitch, adType);
                LogUtils.info(TAG, "isSmsAllowed return bundle:" + res);
                // A null result counts as a run failure, so callers always get a verdict.
                if (res == null) {
                    res = InterceptorManager.getInstance().handleException(isAdSwitch, InterceptorManager.RUN_EXCEPTION, "isSmsAllowed return null");
                }
            } else {
                res = InterceptorManager.getInstance().handleException(isAdSwitch, InterceptorManager.ENGIN_INIT_EXCEPTION, "ad interceptor engine init fail");
            }
        } catch (Throwable throwable) {
            ExceptionReport.reportException(throwable);
            String failMsg = "isSmsAllowed error:" + throwable;
            res = InterceptorManager.getInstance().handleException(isAdSwitch, InterceptorManager.RUN_EXCEPTION, failMsg);
        } finally {
            // Guarded because an exception thrown before lock() would otherwise make unlock()
            // throw IllegalMonitorStateException.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        String IMSI = TelephonyManagerUtil.getImsiBySubId(subId);
        boolean isPass = res.getBoolean(InterceptorManager.KEY_IS_PASS, false);
        int reason = res.getInt(InterceptorManager.KEY_REASON, InterceptorManager.DEFAULT);
        // Fallback bundles never set these two keys, so their reports carry -1.
        int isRequestTimeout = res.getInt(InterceptorManager.KEY_IS_REQUEST_TIMEOUT, InterceptorManager.DEFAULT);
        int isWhitelist = res.getInt(InterceptorManager.KEY_IS_WHITE_LIST, InterceptorManager.DEFAULT);
        long consumeTime = System.currentTimeMillis() - startTime;
        //打点
        String adConfigStr = SpHelper.getAdRemoteConfig(ContextUtils.getHostContext());
        InterceptorManager.AdRemoteConfig adRemoteConfig = new InterceptorManager.AdRemoteConfig(adConfigStr);
        // When analysesSms takes its verdict from here, the message is reported twice: once as
        // this plugin event and once as the ad_intercept_engine event.
        InterceptorReport.reportPluginAdIntercept(IMSI, isPass, adRemoteConfig.adPassRate, reason,
                consumeTime, isRequestTimeout, adRemoteConfig.adPassRequestTimeout, isWhitelist);
        LogUtils.info(TAG, "isSmsAllowed end consumeTime:" + consumeTime);
        return res;
    }

    /**
     * Synchronized so loads from init() and from lazy calls do not overlap. TelephonyManagerUtil
     * is re-initialised each time, whatever the engine outcome.
     */
    public synchronized void init(int scene) {
        LogUtils.info(TAG, "LitePluginManager init");
        try {
            Context hostContext = ContextUtils.getHostContext();
            //初始化广告拦截引擎
            initAdInterceptEngin(hostContext, scene);
            // 初始化TelephonyManagerUtil
            TelephonyManagerUtil.init(hostContext);
            LogUtils.info(TAG, "LitePluginManager init success");
        } catch (Exception e) {
            LogUtils.error(TAG, "LitePluginManager init error:" + e);
        }
    }


}
