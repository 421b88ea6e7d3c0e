/*
 * Keeps the process-wide set of loaded plugin packages and answers lookups for their classes,
 * services, activities and package entries. The single instance, made through getInstance, swaps
 * the activity thread's Instrumentation for a wrapper when the current one is the stock class or a
 * recognised one, and that Instrumentation is later passed to every plugin object it builds. init
 * runs loading on a thread chosen by RunUtil, registers a configuration-change receiver, tries to
 * build one plugin per package source from PluginConfig and reports progress to the one registered
 * callback. Plugins are keyed by package name in a concurrent map, and services made from plugin
 * classes are cached per requested type until clear or a module uninstall empties the cache.
 */
package com.huawei.linker.framework.core;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.huawei.linker.framework.Configuration;
import com.huawei.linker.framework.ExposedService;
import com.huawei.linker.framework.IPluginMgr;
import com.huawei.linker.framework.LinkerInfo;
import com.huawei.linker.framework.PluginMgrProxy;
import com.huawei.linker.framework.core.plugin.IPluinApk;
import com.huawei.linker.framework.core.plugin.dex.DexApk;
import com.huawei.linker.framework.core.plugin.path.PathDexApk;
import com.huawei.linker.framework.core.pm.LinkerPackageManager;
import com.huawei.linker.framework.core.pm.LinkerPackageUtils;
import com.huawei.linker.framework.exception.FrameworkException;
import com.huawei.linker.framework.utils.ArrayUtils;
import com.huawei.linker.framework.utils.LogUtils;
import com.huawei.linker.framework.utils.PluginUtil;
import com.huawei.linker.framework.utils.Reflector;
import com.huawei.linker.framework.utils.RunUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager implements IPluginMgr {
    public static final String TAG = "PluginManager";
    /**
     * Guards only the creation of sInstance in getInstance.
     */
    private static final Object PLUGIN_LOCK = new Object();
    @SuppressLint("StaticFieldLeak")
    private static volatile PluginManager sInstance;
    /**
     * Registered from init; on any configuration-change broadcast it asks each loaded plugin to
     * update its configuration.
     */
    private final LocaleReceiver configChangeReceiver = new LocaleReceiver();
    private final Context mContext;
    /**
     * Null if hooking threw; otherwise either the installed wrapper or the untouched original. The
     * constructor hooks before any plugin can be loaded, so createLoadedPlugin receives the final
     * value.
     */
    private Instrumentation mInstrumentation;
    private final ComponentsHandler mComponentsHandler;
    private PluginMgrProxy.Callback mCallback;
    /**
     * A later source with the same package name replaces the earlier entry.
     */
    private final Map<String, IPluinApk> mPlugins = new ConcurrentHashMap<>();
    /**
     * Filled lazily by findService and keyed by the requested type, not by the implementation
     * class.
     */
    private final Map<Class, Object> mServices = new ConcurrentHashMap<>();

    private PluginManager(Context context) {
        mContext = context;
        mComponentsHandler = createComponentsHandler();
        hookCurrentProcess();
    }

    private ComponentsHandler createComponentsHandler() {
        return new ComponentsHandler(this);
    }

    private LinkerInstrumentation createInstrumentation(Instrumentation instrumentation) {
        return new LinkerInstrumentation(this, instrumentation);
    }

    /**
     * Picks the implementation by where the package came from. App-data installs become DexApk and
     * system installs become PathDexApk. Any other source throws, which doInitPlugin counts as a
     * failure of that source only.
     */
    private IPluinApk createLoadedPlugin(PackageSource packageSource) throws Exception {

        if (packageSource.getSource() == PackageSource.Source.APP_DATA_INSTALLED) {
            return new DexApk(mContext, packageSource, mInstrumentation);
        }

        if (packageSource.getSource() == PackageSource.Source.ANDROID_SYSTEM_INSTALLED) {
            return new PathDexApk(mContext, packageSource, mInstrumentation);
        }

        throw new FrameworkException("invalid apk source");
    }

    private void doInitPlugin(Configuration configuration) {
        PluginConfig.getInstance().init(mContext, configuration);
        boolean hasError = false;
        final List<PackageSource> packageSources = PluginConfig.getInstance().getPlugins();
        // An empty or missing list counts as an error, so the installed-package records below are
        // not updated.
        if (ArrayUtils.isEmpty(packageSources)) {
            hasError = true;
            LogUtils.w(TAG, "no plugin,load error");
            if (null != mCallback) {
                mCallback.onLoadFail("no plugin find");
            }
        } else {
            // Each source is loaded inside its own try, so one failing source does not stop the
            // rest, but it does set hasError for the whole run.
            for (PackageSource packageSource : packageSources) {
                try {
                    IPluinApk plugin = createLoadedPlugin(packageSource);
                    mPlugins.put(plugin.getPackageName(), plugin);
                    if (null != mCallback) {
                        mCallback.onLoad("plugin_load");
                    }
                    Interceptor.loadPluginClassConfig(mContext);
                    PackageSource installedPkg = LinkerPackageUtils.getLinkerInstalledPackage(mContext);
                    boolean isDown = false;
                    if (installedPkg != null) {
                        // isDownUpgrade is true only when a recorded install exists and its
                        // version is higher, e.g. recorded 5 against source 3 gives true, and 3
                        // against 3 gives false.
                        isDown = installedPkg.getPackageVersion() > packageSource.getPackageVersion();
                    }
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("isDownUpgrade", isDown);
                    onPluginEvent(plugin, 10001, extra);
                } catch (Exception e) {
                    hasError = true;
                    LogUtils.w(TAG, "loadPlugin error");
                    if (null != mCallback) {
                        mCallback.onLoadFail(PluginUtil.getErrorInfo(e, 6));
                    }
                }
            }
        }
        // onComplete fires once here, whether or not any source failed.
        if (null != mCallback) {
            mCallback.onComplete();
        }
        // Iterates every plugin now in the map, including any kept from an earlier init, and sends
        // each event 10003.
        if (!hasError) {
            for (IPluinApk pluginApk : getAllLoadedPlugins()) {
                LinkerPackageUtils.updateLinkerInstalledPackage(mContext, pluginApk.getPackageSource());
                onPluginEvent(pluginApk, 10003, null);
            }
        }
    }

    /**
     * Double-checked lazy singleton. The context passed on later calls is ignored, so the first
     * caller's context becomes the host context.
     */
    public static PluginManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PLUGIN_LOCK) {
                if (sInstance == null) {
                    sInstance = new PluginManager(context);
                }
            }
        }
        return sInstance;
    }

    private void hookCurrentProcess() {
        hookInstrumentationAndHandler();
    }

    /**
     * Only a stock Instrumentation or one whose class name contains FLInstrumentation is wrapped.
     * Any other subclass is left in place and used as is. Wrapping reflectively replaces the
     * activity thread's mInstrumentation field with a LinkerInstrumentation that holds the
     * original. Any exception is only logged, leaving mInstrumentation null.
     */
    private void hookInstrumentationAndHandler() {
        try {
            Object activityThread = ActivityThreadProxy.currentActivityThread();
            Instrumentation originalInstrumentation = ActivityThreadProxy.getInstrumentation(activityThread);
            String originalClassName = originalInstrumentation.getClass().getCanonicalName();
            boolean isKnown = Instrumentation.class.getCanonicalName().equals(originalClassName)
                || originalClassName.contains("FLInstrumentation");
            if (!isKnown) {
                mInstrumentation = originalInstrumentation;
                return;
            }
            Instrumentation hookInstrumentation = createInstrumentation(originalInstrumentation);
            Reflector.onInstance(activityThread)
                .field("mInstrumentation")
                .setFiledValue(hookInstrumentation);
            mInstrumentation = hookInstrumentation;
        } catch (Exception e) {
            LogUtils.d(TAG, "hookInstrumentation error:" + e);
        }
    }

    /**
     * Does nothing unless the plugin's source names an entry class. Otherwise it makes a fresh
     * no-argument instance on every call and reflectively invokes onEvent with host context,
     * plugin context, code and extra, where extra may be null. A missing class or hook is only
     * logged.
     */
    private void onPluginEvent(IPluinApk loadedPlugin, int msgType, Map<String, Object> extra) {
        LogUtils.i(TAG, "onPluginEvent " + msgType);
        if (!TextUtils.isEmpty(loadedPlugin.getPackageSource().getLinkerEntry())) {
            try {
                Class<?> clazz = loadedPlugin.getClassLoader()
                    .loadClass(loadedPlugin.getPackageSource().getLinkerEntry());
                Reflector.onInstance(Reflector.forClass(clazz).getConstructor().newInstance())
                    .createMethod("onEvent", Context.class, Context.class, int.class, Map.class)
                    .invoke(mContext, loadedPlugin.getContext(), msgType, extra);
            } catch (ClassNotFoundException | FrameworkException e) {
                LogUtils.w(TAG, "Plugin no hook ");
            } catch (Exception e) {
                LogUtils.w(TAG, "PluginHook invoke error:");
            }
        }
    }

    private class LocaleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ArrayUtils.isEmpty(getAllLoadedPlugins())) {
                for (IPluinApk plugin : getAllLoadedPlugins()) {
                    plugin.updateConfiguration();
                }
            }
        }
    }

    /**
     * Called on every init run, with the same receiver instance each time.
     */
    private void registerConfigChangeReceiver(Context context) {
        IntentFilter intentFilter =
            new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        context.registerReceiver(configChangeReceiver, intentFilter);
    }

    @Override
    public void addCallback(PluginMgrProxy.Callback callback) {
        // Holds one callback only. A later call replaces the earlier one, and null turns reporting
        // off.
        mCallback = callback;
    }

    @Override
    public void clear() {
        if (!ArrayUtils.isEmpty(mPlugins.values())) {
            for (IPluinApk plugin : mPlugins.values()) {
                onPluginEvent(plugin, 10004, null);
            }
        }
        mServices.clear();
        mPlugins.clear();
        LinkerPackageManager.getPackageManager(mContext).clearPackageInfo();
    }

    @Override
    public Class<?> findClass(String name) {
        for (IPluinApk plugin : getAllLoadedPlugins()) {
            try {
                return plugin.getClassLoader().loadClass(name);
            } catch (ClassNotFoundException e) {
                LogUtils.d(TAG, "findService error:" + e.getMessage());
            }
        }
        return null;
    }

    @Override
    public <T> T findService(Class<T> clazz) {
        if (mServices.containsKey(clazz)) {
            return (T) mServices.get(clazz);
        }
        ExposedService annotation = clazz.getAnnotation(ExposedService.class);
        if (annotation == null) {
            return null;
        }
        String[] impls = annotation.impl();
        if (impls.length == 0) {
            return null;
        }
        String className = impls[0];
        for (IPluinApk plugin : getAllLoadedPlugins()) {
            try {
                Object instance = Reflector.forClass(plugin.getClassLoader()
                    .loadClass(className))
                    .getConstructor()
                    .newInstance();
                mServices.put(clazz, instance);
                return (T) instance;
            } catch (ClassNotFoundException | FrameworkException e) {
                LogUtils.d(TAG, "findService error:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * A new list copied from the map values, so callers can iterate or change it without touching
     * mPlugins.
     */
    public List<IPluinApk> getAllLoadedPlugins() {
        List<IPluinApk> list = new ArrayList<>();
        list.addAll(mPlugins.values());
        return list;
    }

    public ComponentsHandler getComponentsHandler() {
        return mComponentsHandler;
    }

    public Context getHostContext() {
        return mContext;
    }

    /**
     * Looks up by the package name of the component that PluginUtil extracts from the intent.
     */
    public IPluinApk getLoadedPlugin(Intent pluginIntent) {
        return getLoadedPlugin(PluginUtil.getComponent(pluginIntent));
    }

    @Override
    public List<LinkerInfo.PluginInfo> getLoadedPluginInfo() {

        List<IPluinApk> plugins = getAllLoadedPlugins();
        List<LinkerInfo.PluginInfo> pluginInfoList = new ArrayList<>();

        for (IPluinApk plugin : plugins) {
            LinkerInfo.PluginInfo info = new LinkerInfo.PluginInfo();
            info.setVersion(plugin.getPackageSource().getPackageVersion());
            info.setPackageName(plugin.getPackageSource().getPkg());
            info.setName(plugin.getPackageSource().getModuleName());
            pluginInfoList.add(info);
        }

        return pluginInfoList;
    }

    @Override
    public void init(final Configuration configuration) {
        RunUtil.run(configuration.isMainProcess, new Runnable() {
            @Override
            public void run() {
                try {
                    // Raises the priority of whatever thread RunUtil runs this on.
                    if (configuration.highPriority) {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                    }
                    registerConfigChangeReceiver(mContext);
                    doInitPlugin(configuration);
                } catch (Throwable throwable) {
                    LogUtils.d(TAG, "init error:" + throwable);
                    if (null != mCallback) {
                        mCallback.onLoadFail(PluginUtil.getErrorInfo(throwable, 6));
                        mCallback.onComplete();
                    }
                }
            }
        });
    }

    @Override
    public boolean onModuleUninstall(String moduleName) {
        boolean isUninstall = false;
        IPluinApk plugin = findPluginByModuleName(moduleName);
        if (plugin != null) {
            isUninstall = true;
            mServices.clear();
            LinkerPackageManager.getPackageManager(mContext).clearPackageInfo();
            onPluginEvent(plugin, 10002, null);
            mPlugins.remove(plugin.getPackageName());
        }
        return isUninstall;
    }

    /**
     * The argument is first tried as a package-name key, so a module name equal to another
     * plugin's package name resolves to that plugin.
     */
    private IPluinApk findPluginByModuleName(String moduleName) {
        IPluinApk plugin = getLoadedPlugin(moduleName);
        if (plugin != null) {
            return plugin;
        }
        for (IPluinApk apk : mPlugins.values()) {
            if (TextUtils.equals(apk.getPackageSource().getModuleName(), moduleName)) {
                return apk;
            }
        }
        return null;
    }

    public ResolveInfo resolveActivity(Intent intent) {
        return resolveActivity(intent, 0);
    }

    /**
     * Returns the first non-null answer in map order, or null if no plugin resolves the intent.
     * The public overload passes flags 0.
     */
    private ResolveInfo resolveActivity(Intent intent, int flags) {
        for (IPluinApk pluginApk : mPlugins.values()) {
            ResolveInfo resolveInfo = pluginApk.resolveActivity(intent, flags);
            if (resolveInfo != null) {
                return resolveInfo;
            }
        }
        return null;
    }

    /**
     * A null component gives null without a map lookup.
     */
    public IPluinApk getLoadedPlugin(ComponentName componentName) {
        if (componentName == null) {
            return null;
        }
        return getLoadedPlugin(componentName.getPackageName());
    }

    /**
     * The name must be non-null, since ConcurrentHashMap.get throws NullPointerException for a
     * null key.
     */
    public IPluinApk getLoadedPlugin(String packageName) {
        return mPlugins.get(packageName);
    }
}
