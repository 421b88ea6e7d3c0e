/*
 * Loads one plugin package into the host process and exposes it through IPluinApk. The constructor
 * first resolves the package's PackageInfo. It then builds, in turn, a PluginContext, a Resources
 * object backed by a new AssetManager that points at the package file, and a class loader. Last,
 * it creates and starts the plugin's Application. These objects are set once during construction
 * and the getters hand them out, while activity lookups go through the shared
 * LinkerPackageManager, keyed by package path or component. Subclasses can replace how package
 * info is parsed and how the class loader is built; both hooks run inside this constructor, before
 * any subclass constructor body.
 */
package com.huawei.linker.framework.core.plugin.dex;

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

import com.huawei.linker.framework.core.ActivityLifecycleCallbacksProxy;
import com.huawei.linker.framework.core.PackageSource;
import com.huawei.linker.framework.core.PluginContext;
import com.huawei.linker.framework.core.plugin.IPluinApk;
import com.huawei.linker.framework.core.pm.LinkerPackageManager;
import com.huawei.linker.framework.core.pm.LinkerPackageUtils;
import com.huawei.linker.framework.exception.FrameworkException;
import com.huawei.linker.framework.utils.LogUtils;
import com.huawei.linker.framework.utils.PluginFileHelper;
import com.huawei.linker.framework.utils.PluginUtil;
import com.huawei.linker.framework.utils.Reflector;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DexApk implements IPluinApk {
    public static final String TAG = "DexApk";

    private final Context mHostContext;
    private final Context mPluginContext;
    private final ClassLoader mClassLoader;
    private final Resources mResources;
    private final String packagePath;
    private final PackageSource packageSource;
    private final PackageInfo mPackageInfo;
    private Application mApplication;

    public DexApk(Context hostContext, PackageSource source, Instrumentation instrumentationProxy) throws Exception {
        this.packageSource = source;
        this.mHostContext = hostContext;
        // Resolved before the package info because parsePackageInfo reads it through
        // getPackagePath during the getPackageInfo call below.
        this.packagePath = source.getInstallFile().getCanonicalPath();
        // A false result is only logged; construction goes on, and only a null PackageInfo below
        // aborts it.
        if (!LinkerPackageManager.getPackageManager(hostContext).parsePackageArchiveInfo(packagePath)) {
            LogUtils.w(TAG, "parsePackageArchiveInfo reflect error");
        }
        this.mPackageInfo = getPackageInfo(hostContext, source);
        if (mPackageInfo == null) {
            LogUtils.w(TAG, "Parse package info fail,package source " + source.getSource().name());
            throw new AndroidException("getPackageArchiveInfoLite error");
        }
        // The order of the next steps matters: createClassLoader reads mPackageInfo through
        // getLibPath to build the versioned native library directory, and makeApplication needs
        // both the class loader and the plugin context, so it has to run last.
        this.mPluginContext = createPluginContext(null);
        this.mResources = createResources(hostContext, source.getInstallFile());
        this.mClassLoader = createClassLoader(hostContext, source.getInstallFile(), hostContext.getClassLoader());
        this.mApplication = makeApplication(false, instrumentationProxy);
    }

    /**
     * Creates the directory and any missing parents; a failed mkdirs is only logged, and
     * getLibPath still returns the path.
     */
    private void checkAndMkDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            LogUtils.i(TAG, "mkdir lib file");
            if (!file.mkdirs()) {
                LogUtils.w(TAG, "mkdir lib file failed");
            }
        }
    }

    /**
     * Builds an AssetManager whose only added path is the plugin file, through a reflective
     * addAssetPath call. A reflection failure becomes an AndroidException naming addAssetPath, and
     * any other throwable becomes a generic AndroidException; exceptions from creating the
     * instance itself propagate unchanged.
     */
    private AssetManager createAssetManager(File pluginFile) throws Exception {
        AssetManager assetManager = AssetManager.class.newInstance();
        try {
            Reflector.onInstance(assetManager)
                    .createMethod("addAssetPath", String.class).invoke(pluginFile.getCanonicalPath());
        } catch (FrameworkException fe) {
            LogUtils.e(TAG, "createAssetManager fail");
            throw new AndroidException("createAssetManager reflect addAssetPath error");
        } catch (Throwable t) {
            throw new AndroidException("createAssetManager error unknown");
        }
        return assetManager;
    }

    private PluginContext createPluginContext(Context pluginBase) {
        if (pluginBase == null)
            return new PluginContext(this);
        else
            return new PluginContext(this, pluginBase);
    }

    /**
     * Pairs the plugin-only AssetManager with the host's current display metrics and
     * configuration, so plugin resources start out matching the host screen; updateConfiguration
     * resyncs them later.
     */
    private Resources createResources(Context context, File pluginFile) throws Exception {
        Resources resources = context.getResources();
        AssetManager assetManager = createAssetManager(pluginFile);
        return new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
    }

    private File getDir(Context context, String dirName) {
        return context.getDir(dirName, Context.MODE_PRIVATE);
    }

    private PackageInfo getPackageInfo(Context context, PackageSource source) {
        return parsePackageInfo(context, source);
    }

    /**
     * Returns the existing Application if one was already made, so repeated calls create only one.
     * The constructor passes false for forceDefaultAppClass, so android.app.Application is used
     * only when the manifest declares no application class name.
     */
    private Application makeApplication(boolean forceDefaultAppClass,
        Instrumentation instrumentationProxy) throws Exception {
        if (this.mApplication != null)
            return this.mApplication;

        String appClass = this.mPackageInfo.applicationInfo.className;
        if (forceDefaultAppClass || (appClass == null))
            appClass = "android.app.Application";
        this.mApplication = instrumentationProxy.newApplication(
            getClassLoader(), appClass, getContext());
        // Callbacks are registered before callApplicationOnCreate, so they are already attached
        // while the plugin's onCreate runs.
        this.mApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksProxy());
        instrumentationProxy.callApplicationOnCreate(this.mApplication);
        return this.mApplication;
    }

    /**
     * Puts optimized dex output in the host's private dex directory and native libraries in the
     * versioned lib path from getLibPath; subclasses override this to build a different loader.
     */
    protected ClassLoader createClassLoader(Context hostContext, File pluginFile, ClassLoader parent) throws Exception {
        LogUtils.i(TAG, "DexApk start load");
        File dexDir = getDir(hostContext, "dex");
        String dexPath = pluginFile.getCanonicalPath();
        String optimizedDirectory = dexDir.getCanonicalPath();
        String libPath = getLibPath(hostContext);

        LinkerDexClassLoader linker = new LinkerDexClassLoader(dexPath, optimizedDirectory, libPath, parent);
        return linker;
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName component) {
        return LinkerPackageManager.getPackageManager(mHostContext)
            .getActivityInfo(component);
    }

    @Override
    public Application getApplication() {
        return this.mApplication;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return this.mPackageInfo.applicationInfo;
    }

    @Override
    public AssetManager getAssets() {
        return this.getResources().getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return this.mClassLoader;
    }

    @Override
    public Context getContext() {
        return this.mPluginContext;
    }

    @Override
    public Context getHostContext() {
        return this.mHostContext;
    }

    /**
     * Example: with plugin base directory B and package version 3 the result is B/lib/3/ with a
     * trailing separator. If getCanonicalPath throws IOException, the empty string is returned
     * instead.
     */
    protected String getLibPath(Context context) {
        String libPath = "";
        File pluginDir = PluginFileHelper.getInstance().getPluginBaseDir(context);
        try {
            libPath = pluginDir.getCanonicalPath() + File.separator + "lib" + File.separator
                    + String.valueOf(LinkerPackageUtils.getPackageVersion(this.mPackageInfo)) + File.separator;
            checkAndMkDir(libPath);
        } catch (IOException e) {
            LogUtils.i(TAG, "IOException");
            LogUtils.d(TAG, "IOException:" + e.getMessage());
        }
        LogUtils.d(TAG, "libPath:" + libPath);
        return libPath;
    }

    @Override
    public String getPackageName() {
        return this.mPackageInfo.packageName;
    }

    @Override
    public PackageInfo getPackageInfo() {
        return this.mPackageInfo;
    }

    public String getPackagePath() {
        return this.packagePath;
    }

    @Override
    public PackageSource getPackageSource() {
        return this.packageSource;
    }

    @Override
    public Resources getResources() {
        return this.mResources;
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = mResources.newTheme();
        // Each call makes a new theme. The style id comes from PluginUtil.selectDefaultTheme given
        // the manifest theme and the device SDK level, and force=false applies only attributes not
        // already set in the theme.
        theme.applyStyle(PluginUtil.selectDefaultTheme(this.mPackageInfo.applicationInfo.theme, Build.VERSION.SDK_INT), false);
        return theme;
    }

    /**
     * The default parse treats the file at packagePath as an uninstalled archive; PathDexApk
     * replaces this with a lookup of the installed package.
     */
    protected PackageInfo parsePackageInfo(Context hostContext, PackageSource source) {
        LogUtils.i(TAG, "Load uninstalled package info");
        return LinkerPackageManager.getPackageManager(hostContext)
                .getPackageArchiveInfoLite(getPackagePath());
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        // Matches are looked up by this plugin's package path in the shared package manager, so
        // only this plugin's activities are searched.
        return LinkerPackageManager.getPackageManager(mHostContext)
            .queryIntentActivities(packagePath, intent);
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        // Returns the first match, or null when nothing matches; when several activities resolve,
        // the rest are ignored.
        List<ResolveInfo> result = queryIntentActivities(intent, flags);
        if (result.size() == 0)
            return null;
        return result.get(0);
    }


    @Override
    public void updateConfiguration() {
        // Copies the host's current configuration and display metrics into the plugin Resources,
        // so plugin resources follow host changes such as rotation or locale whenever this is
        // called.
        mResources.updateConfiguration(mHostContext.getResources().getConfiguration(),
            mHostContext.getResources().getDisplayMetrics());
    }
}
