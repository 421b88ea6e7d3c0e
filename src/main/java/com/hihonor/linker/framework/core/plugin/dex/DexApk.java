/*
 * Loads a plugin APK from a package source and holds what is needed to run it inside the host: its
 * parsed package info, a Resources object over its own assets, a dex class loader and its
 * Application instance. The constructor builds these in a fixed order because later steps read
 * earlier results. Package info feeds the lib path and the application class name, and the class
 * loader and plugin context must exist before the application is created. Activity lookups and
 * intent matching go through the LinkerPackageManager obtained from the host context. A null
 * package info or a failed asset manager aborts construction with an AndroidException.
 */
package com.hihonor.linker.framework.core.plugin.dex;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.AndroidException;

import com.hihonor.linker.framework.core.ActivityLifecycleCallbacksProxy;
import com.hihonor.linker.framework.core.PackageSource;
import com.hihonor.linker.framework.core.PluginContext;
import com.hihonor.linker.framework.core.plugin.IPluinApk;
import com.hihonor.linker.framework.core.pm.LinkerPackageManager;
import com.hihonor.linker.framework.core.pm.LinkerPackageUtils;
import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.framework.utils.PluginFileHelper;
import com.hihonor.linker.framework.utils.PluginUtil;
import com.hihonor.linker.framework.utils.Reflector;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * DexApk
 */
public class DexApk implements IPluinApk {
    /**
     * TAG.
     */
    public static final String TAG = "DexApk";
    private final Context mPluginContext;

    private final PackageSource packageSource;

    private final Context mHostContext;

    private final String packagePath;

    private final ClassLoader mClassLoader;

    private final PackageInfo mPackageInfo;

    /**
     * Not final because makeApplication assigns it; it stays null until the constructor's
     * makeApplication call returns.
     */
    private Application mApplication;

    private final Resources mResources;

    /**
     * DexApk.
     *
     * @param context 环境
     * @param packageSource 安装包来源
     * @param mInstrumentation 类
     * @throws Exception 系统异常
     */
    public DexApk(Context context, PackageSource packageSource,
            Instrumentation mInstrumentation) throws Exception {
        mHostContext = context;
        this.packageSource = packageSource;
        // Canonical path of the install file, used as the key for archive parsing and intent
        // queries.
        packagePath = packageSource.getInstallFile().getCanonicalPath();
        long strTime = System.currentTimeMillis();
        // Packages already installed by the system skip archive parsing; for others a failed parse
        // is only logged and loading continues.
        if (packageSource.getSource() != PackageSource.Source.ANDROID_SYSTEM_INSTALLED) {
            boolean parseSuccess = LinkerPackageManager.getPackageManager(context)
                    .parsePackageArchiveInfo(getPackagePath());
            if (!parseSuccess) {
                LogUtils.warn(TAG, "parsePackageArchiveInfo reflect error");
            }
        }
        // A null result here is the parse failure that stops construction.
        mPackageInfo = parsePackageInfo(context, packageSource);
        if (mPackageInfo == null) {
            LogUtils.warn(TAG, "Parse package info fail,package source "
                    + packageSource.getSource().name());
            throw new AndroidException("getPackageArchiveInfoLite error");
        }

        // Passing null selects the single-argument PluginContext constructor.
        mPluginContext = createPluginContext(null);
        mResources = createResources(context, packageSource.getInstallFile());
        // The host's class loader is the parent, so lookups that the plugin dex cannot satisfy
        // fall back to the host.
        mClassLoader = createClassLoader(context, packageSource.getInstallFile(),
                context.getClassLoader());
        // Runs last because it reads mPackageInfo, the class loader and the plugin context set
        // above.
        mApplication = makeApplication(false, mInstrumentation);

        long endTime = System.currentTimeMillis();
        LogUtils.info(TAG, "Load DexApk times:" + (endTime - strTime));
    }

    /**
     * Creates the directory and any parents when missing; a failed mkdirs is only logged, so
     * callers may receive a path that does not exist.
     */
    private void checkAndMkDir(String mLibPath) {
        File file = new File(mLibPath);
        if (!file.exists()) {
            LogUtils.info(TAG, "mkdir lib file");
            boolean isCreated = file.mkdirs();
            if (!isCreated) {
                LogUtils.warn(TAG, "mkdir lib file failed");
            }
        }
    }

    /**
     * createAssetManager.
     *
     * @param packagePath 路径
     * @return AssetManager
     * @throws Exception 异常
     */
    private AssetManager createAssetManager(File packagePath) throws Exception {
        // The manager is instantiated reflectively, and the hidden addAssetPath method is invoked
        // through Reflector to point it at the APK.
        AssetManager mAssetManager = AssetManager.class.newInstance();
        try {
            Reflector.onInstance(mAssetManager)
                    .createMethod("addAssetPath", new Class[]{String.class})
                    .invoke(packagePath.getCanonicalPath());
            return mAssetManager;
        } catch (Throwable e) {
            LogUtils.error(TAG, "createAssetManager error:" + e);
            throw new AndroidException("createAssetManager", e);
        }
    }

    private PluginContext createPluginContext(Context base) {
        return base == null ? new PluginContext(this) : new PluginContext(this, base);
    }

    /**
     * createResources.
     *
     * @param context 上下文
     * @param packagePath 路径
     * @return Resources
     * @throws Exception 异常
     */
    private Resources createResources(Context context, File packagePath) throws Exception {
        Resources hostResources = context.getResources();
        AssetManager assetManager = createAssetManager(packagePath);
        // Plugin resources take the host's display metrics and configuration so density and locale
        // match the host.
        return new Resources(assetManager, hostResources.getDisplayMetrics(),
                hostResources.getConfiguration());
    }

    private File getDir(Context context, String name) {
        // Context.getDir creates the directory under the app's private data when it does not exist
        // yet.
        return context.getDir(name, Context.MODE_PRIVATE);
    }

    private Application makeApplication(boolean forceDefaultAppClass,
            Instrumentation instrumentation)
            throws Exception {
        // Creates the Application only once; later calls return the stored instance and ignore
        // both arguments.
        if (null == mApplication) {
            String appClass = mPackageInfo.applicationInfo.className;
            // Falls back to the framework Application class when forced or when the manifest names
            // none.
            if (forceDefaultAppClass || (null == appClass)) {
                appClass = "android.app.Application";
            }
            this.mApplication = instrumentation.newApplication(getClassLoader(), appClass,
                    getContext());
            // The lifecycle proxy is registered before callApplicationOnCreate, so it is in place
            // when onCreate runs.
            mApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksProxy());
            instrumentation.callApplicationOnCreate(mApplication);
        }
        return this.mApplication;
    }

    /**
     * createClassLoader.
     *
     * @param context 上下文
     * @param packagePath apk路径
     * @param parentClassLoader 父classloader
     * @return ClassLoader
     * @throws Exception 异常
     */
    protected ClassLoader createClassLoader(Context context, File packagePath,
            ClassLoader parentClassLoader)
            throws Exception {
        LogUtils.info(TAG, "DexApk start load");
        // Optimized dex output goes to the private dex directory, and native libraries go to the
        // versioned lib path from getLibPath.
        File dexOutputDir = getDir(context, "dex");
        String dexOutputPath = dexOutputDir.getCanonicalPath();
        return new LinkerDexClassLoader(packagePath.getCanonicalPath(), dexOutputPath,
                getLibPath(context), parentClassLoader);
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName mComponentName) {
        // Resolved through the package manager for the host context rather than from mPackageInfo.
        return LinkerPackageManager.getPackageManager(mHostContext)
                .getActivityInfo(mComponentName);
    }

    @Override
    public Application getApplication() {
        return mApplication;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return mPackageInfo.applicationInfo;
    }

    /**
     * getAssets.
     *
     * @return AssetManager
     */
    @Override
    public AssetManager getAssets() {
        // Same AssetManager that backs the plugin Resources.
        return getResources().getAssets();
    }

    /**
     * getClassLoader.
     *
     * @return ClassLoader
     */
    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    @Override
    public Context getContext() {
        return mPluginContext;
    }

    @Override
    public Context getHostContext() {
        return mHostContext;
    }

    /**
     * getLibPath.
     *
     * @param context context
     * @return getLibPath
     */
    protected String getLibPath(Context context) {
        // Builds <plugin base dir>/lib/<package version>/ with a trailing separator and ensures it
        // exists; on IOException the empty initial value is returned.
        String libPath = "";
        File externalPluginsDir = PluginFileHelper.getInstance().getPluginBaseDir(context);
        try {
            libPath =
                    externalPluginsDir.getCanonicalPath() + File.separator
                            + "lib" + File.separator + LinkerPackageUtils.getPackageVersion(mPackageInfo)
                            + File.separator;
            checkAndMkDir(libPath);
        } catch (IOException e) {
            LogUtils.debug(TAG, "IOException:" + e);
        }
        LogUtils.debug(TAG, "libPath:" + libPath);
        return libPath;
    }

    /**
     * getPackageInfo.
     *
     * @return PackageInfo
     */
    @Override
    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    /**
     * getPackageName.
     *
     * @return String 安装包名
     */
    @Override
    public String getPackageName() {
        return mPackageInfo.packageName;
    }

    /**
     * getPackagePath.
     *
     * @return String 安装包路径
     */
    public String getPackagePath() {
        return packagePath;
    }

    @Override
    public PackageSource getPackageSource() {
        return packageSource;
    }

    /**
     * getResources.
     *
     * @return Resources
     */
    @Override
    public Resources getResources() {
        return mResources;
    }

    /**
     * getTheme.
     *
     * @return Resources.Theme
     */
    @Override
    public Resources.Theme getTheme() {
        // Returns a new theme on each call, styled with the theme PluginUtil picks from the
        // application theme and SDK level; force is false, so the style does not override values
        // already in the theme.
        Resources.Theme mTheme = this.mResources.newTheme();
        mTheme.applyStyle(
                PluginUtil.selectDefaultTheme(mPackageInfo.applicationInfo.theme,
                        Build.VERSION.SDK_INT),
                false);
        return mTheme;
    }

    /**
     * parsePackageInfo.
     *
     * @param mHostContext context
     * @param packageSource packageSource
     * @return PackageInfo
     */
    protected PackageInfo parsePackageInfo(Context mHostContext, PackageSource packageSource) {
        LogUtils.info(TAG, "Load uninstalled package info");
        // Reads the package info from the APK at packagePath, so packagePath must be set before
        // this runs, as the constructor does.
        return LinkerPackageManager.getPackageManager(mHostContext).getPackageArchiveInfoLite(
                getPackagePath());
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int defaultOnly) {
        // Matching is done by the package manager against the APK at packagePath; the defaultOnly
        // flag is not passed on.
        return LinkerPackageManager.getPackageManager(mHostContext)
                .queryIntentActivities(packagePath, intent);
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, int defaultOnly) {
        // The first match is the resolution, or null when nothing matches.
        List<ResolveInfo> matchedResolves = queryIntentActivities(intent, defaultOnly);
        if (matchedResolves.size() == 0) {
            return null;
        } else {
            return matchedResolves.get(0);
        }
    }

    @Override
    public void updateConfiguration() {
        // Copies the host's current configuration and display metrics into the plugin resources so
        // the two stay in step.
        mResources.updateConfiguration(mHostContext.getResources().getConfiguration(),
                mHostContext.getResources().getDisplayMetrics());
    }
}
