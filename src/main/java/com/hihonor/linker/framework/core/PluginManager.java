/*
 * Loads plugin packages into the host process and answers class, service and activity lookups
 * across them, as a process-wide singleton. Construction swaps the ActivityThread instrumentation
 * for a LinkerInstrumentation in some cases, and that instrumentation is passed to every plugin
 * built later. init registers a configuration-change receiver and runs doInitPlugin. doInitPlugin
 * builds one plugin per package source from PluginConfig, stores it by package name, reports to
 * the callback, and records versions only when every load succeeded. Lookups walk the loaded
 * plugins in map order, and found services are cached per interface until clear or an uninstall.
 */
package com.hihonor.linker.framework.core;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.linker.framework.Configuration;
import com.hihonor.linker.framework.ExposedService;
import com.hihonor.linker.framework.IPluginMgr;
import com.hihonor.linker.framework.LinkerInfo;
import com.hihonor.linker.framework.PluginMgrProxy;
import com.hihonor.linker.framework.core.plugin.IPluinApk;
import com.hihonor.linker.framework.core.plugin.dex.DexApk;
import com.hihonor.linker.framework.core.plugin.path.PathDexApk;
import com.hihonor.linker.framework.core.pm.LinkerPackageManager;
import com.hihonor.linker.framework.core.pm.LinkerPackageUtils;
import com.hihonor.linker.framework.exception.FrameworkException;
import com.hihonor.linker.framework.utils.ArrayUtils;
import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.framework.utils.PluginUtil;
import com.hihonor.linker.framework.utils.Reflector;
import com.hihonor.linker.framework.utils.RunUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager implements IPluginMgr {
    public static final String TAG = "PluginManager";
    private final Context mContext;
    private final ComponentsHandler mComponentsHandler;
    /**
     * Only one callback is held, and addCallback replaces any earlier one. Every notification
     * checks it for null first.
     */
    private PluginMgrProxy.Callback mCallback;

    /**
     * Used only for the double-checked creation in getInstance(Context).
     */
    private static final Object PLUGIN_LOCK = new Object();

    /**
     * Loaded plugins keyed by getPackageName(). A second plugin with the same package name
     * replaces the first.
     */
    private final Map<String, IPluinApk> mPlugins = new ConcurrentHashMap<>();

    /**
     * Filled by findService with one instance per requested interface. Emptied by clear and by
     * onModuleUninstall of a loaded module.
     */
    private final Map<Class<?>, Object> mServices = new ConcurrentHashMap<>();

    /**
     * Handed to each DexApk or PathDexApk. It stays null if the hook threw before assigning it.
     */
    private Instrumentation mInstrumentation;

    @SuppressLint("StaticFieldLeak")
    private static volatile PluginManager sInstance;

    private final LocaleReceiver configChangeReceiver = new LocaleReceiver();

    /**
     * The hook runs in the constructor, so it happens once, when the singleton is first built.
     */
    private PluginManager(Context hostContext) {
        mContext = hostContext;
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
     * 构建插件化实例
     *
     * @param packageSource 插件源信息
     * @return 链接实例
     * @throws Exception 加载失败时抛出的异常
     */
    private IPluinApk createLoadedPlugin(PackageSource packageSource) throws Exception {
        // The source decides the loader: app-data installed gives a DexApk, system installed gives
        // a PathDexApk. Any other source throws FrameworkException, which doInitPlugin catches as
        // a load failure.
        if (packageSource.getSource() == PackageSource.Source.APP_DATA_INSTALLED) {
            return new DexApk(mContext, packageSource, mInstrumentation);
        }
        if (packageSource.getSource() == PackageSource.Source.ANDROID_SYSTEM_INSTALLED) {
            return new PathDexApk(mContext, packageSource, mInstrumentation);
        }
        throw new FrameworkException("invalid apk source");
    }

    /**
     * One failing package marks the whole run as failed, but the loop still goes on to the next
     * one. The callback gets onLoad per success and onLoadFail per failure, or once when no
     * package exists, then onComplete once.
     */
    private void doInitPlugin(Configuration configuration) {
        boolean isLoadFail = false;
        long start = System.currentTimeMillis();
        PluginConfig.getInstance().init(mContext, configuration);
        List<PackageSource> plugins = PluginConfig.getInstance().getPlugins();
        // An empty list counts as a failure, so handlePkgVersion is skipped.
        if (!ArrayUtils.isEmpty(plugins)) {
            for (PackageSource packageSource : plugins) {
                try {
                    IPluinApk plugin = createLoadedPlugin(packageSource);
                    // The plugin is registered before the event and version steps, so it stays
                    // loaded even if a later step in this iteration throws.
                    mPlugins.put(plugin.getPackageName(), plugin);
                    if (mCallback != null) {
                        mCallback.onLoad("plugin_load");
                    }
                    // 加载插件类配置
                    Interceptor.loadPluginClassConfig(mContext);
                    // Compares the recorded package with the one just loaded. A record at version
                    // 5 and a loaded version 3 give true. Equal versions or no record give false.
                    PackageSource currPlugin = LinkerPackageUtils
                            .getLinkerInstalledPackage(mContext);
                    boolean isDownUpgrade = currPlugin != null
                            && currPlugin.getPackageVersion()
                            > packageSource.getPackageVersion();
                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put("isDownUpgrade", isDownUpgrade);
                    onPluginEvent(plugin, 10001, extras);
                } catch (Throwable e) {
                    isLoadFail = true;
                    LogUtils.error(TAG, "load plugin error:" + e);
                    if (mCallback != null) {
                        mCallback.onLoadFail(e.toString());
                    }
                }
            }
        } else {
            isLoadFail = true;
            LogUtils.warn(TAG, "load plugin failed, not found plugin.");
            if (mCallback != null) {
                mCallback.onLoadFail("no plugin find");
            }
        }
        Log.i(TAG, "init plugin times:" + (System.currentTimeMillis() - start));
        if (mCallback != null) {
            mCallback.onComplete();
        }

        // One failure among several packages leaves the version step undone for all of them,
        // including those that loaded.
        if (!isLoadFail) {
            handlePkgVersion();
        }
    }

    /**
     * The context from the first call is kept, and context arguments on later calls are ignored.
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
        // Hook the instrumentation of the current ActivityThread.
        hookInstrumentationAndHandler();
    }

    private void hookInstrumentationAndHandler() {
        try {
            Object activityThread = ActivityThreadProxy.currentActivityThread();
            Instrumentation oldInstrumentation = ActivityThreadProxy.getInstrumentation(activityThread);
            String cls = oldInstrumentation.getClass().getCanonicalName();
            // Only the plain platform Instrumentation, or a class whose name contains
            // FLInstrumentation, is wrapped and written back into the ActivityThread field. Any
            // other subclass is kept as it is.
            if (Instrumentation.class.getCanonicalName().equals(cls) || cls.contains("FLInstrumentation")) {
                LinkerInstrumentation lbInstrumentation = createInstrumentation(oldInstrumentation);
                Reflector.onInstance(activityThread).field("mInstrumentation").setFiledValue(lbInstrumentation);
                mInstrumentation = lbInstrumentation;
            } else {
                mInstrumentation = oldInstrumentation;
            }
        } catch (Throwable e) {
            LogUtils.error(TAG, "hookInstrumentation error:" + e);
        }
    }

    public ComponentsHandler getComponentsHandler() {
        return mComponentsHandler;
    }

    /**
     * Loads the plugin's linker entry class through the plugin's own class loader and builds a new
     * instance with the no-argument constructor for each event. It then calls onEvent(host
     * context, plugin context, event, extras). Plugins without an entry are skipped, and
     * exceptions are only logged.
     */
    private void onPluginEvent(IPluinApk plugin, int event, Map<String, Object> extras) {
        if (TextUtils.isEmpty(plugin.getPackageSource().getLinkerEntry())) {
            return;
        }
        try {
            Class<?> linkerCls = plugin.getClassLoader().loadClass(plugin.getPackageSource().getLinkerEntry());
            Reflector reflector = Reflector.onInstance(Reflector.forClass(linkerCls).getConstructor().newInstance());
            reflector.createMethod("onEvent", Context.class, Context.class, int.class, Map.class)
                    .invoke(mContext, plugin.getContext(), event, extras);
        } catch (Exception e) {
            LogUtils.error(TAG, "onPluginEvent error:" + e);
        }
    }

    @Override
    public void addCallback(PluginMgrProxy.Callback callback) {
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
    public Class<?> findClass(String className) {
        List<IPluinApk> plugins = getAllLoadedPlugins();
        for (IPluinApk plugin : plugins) {
            try {
                return plugin.getClassLoader().loadClass(className);
            } catch (ClassNotFoundException ignore) {
                LogUtils.info(TAG, "findService error:" + ignore);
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
        if (annotation != null) {
            String[] impls = annotation.impl();
            if (impls.length == 0) {
                return null;
            }
            String impl = impls[0];
            List<IPluinApk> plugins = getAllLoadedPlugins();
            for (IPluinApk plugin : plugins) {
                try {
                    Class<?> targetCls = plugin.getClassLoader().loadClass(impl);
                    Reflector reflector = Reflector.forClass(targetCls);
                    Object service = reflector.getConstructor().newInstance();
                    mServices.put(clazz, service);
                    return (T) service;
                } catch (Throwable e) {
                    LogUtils.error(TAG, "findService error:" + e);
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy, so callers can iterate while plugins are added or removed.
     */
    public List<IPluinApk> getAllLoadedPlugins() {
        return new ArrayList<>(mPlugins.values());
    }


    /**
     * Looks the plugin up by the component's package name. A null component gives null.
     */
    public IPluinApk getLoadedPlugin(ComponentName component) {
        return component == null ? null : getLoadedPlugin(component.getPackageName());
    }

    public Context getHostContext() {
        return mContext;
    }

    public IPluinApk getLoadedPlugin(Intent intent) {
        return getLoadedPlugin(PluginUtil.getComponent(intent));
    }

    public IPluinApk getLoadedPlugin(String pluginPackage) {
        return mPlugins.get(pluginPackage);
    }

    @Override
    public List<LinkerInfo.PluginInfo> getLoadedPluginInfo() {
        List<IPluinApk> loadedPlugins = getAllLoadedPlugins();
        List<LinkerInfo.PluginInfo> list = new ArrayList<>();
        for (IPluinApk plugin : loadedPlugins) {
            LinkerInfo.PluginInfo pluginInfo = new LinkerInfo.PluginInfo();
            pluginInfo.setVersion(plugin.getPackageSource().getPackageVersion());
            pluginInfo.setPackageName(plugin.getPackageSource().getPkg());
            pluginInfo.setName(plugin.getPackageSource().getModuleName());
            list.add(pluginInfo);
        }
        return list;
    }

    @Override
    public void init(Configuration configuration) {
        // The isMainThread flag goes to RunUtil.run along with the work. Any throwable from
        // registering or loading is logged and reported as onLoadFail followed by onComplete.
        RunUtil.run(configuration.isMainThread, () -> {
            try {
                // 注册配置变化Receiver
                registerConfigChangeReceiver(mContext);
                doInitPlugin(configuration);
            } catch (Throwable e) {
                LogUtils.error(TAG, "init error:" + e);
                if (mCallback != null) {
                    mCallback.onLoadFail(e.toString());
                    mCallback.onComplete();
                }
            }
        });
    }

    @Override
    public boolean onModuleUninstall(String module) {
        boolean send = false;
        if (getLoadedPlugin(module) != null) {
            send = true;
            mServices.clear();
            LinkerPackageManager.getPackageManager(mContext).clearPackageInfo();
            onPluginEvent(getLoadedPlugin(module), 10002, null);
        }
        mPlugins.remove(module);
        return send;
    }

    /**
     * 注册配置变化Receiver
     *
     * @param context 上下文
     */
    private void registerConfigChangeReceiver(Context context) {
        // Listens for ACTION_CONFIGURATION_CHANGED on the given context so device configuration
        // changes reach every plugin.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        context.registerReceiver(configChangeReceiver, intentFilter);
    }

    /**
     * 设备配置发生改变时，通知所有插件更新 Configuration
     */
    private class LocaleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Works on a snapshot, so loads or removals during the broadcast do not disturb the
            // loop.
            List<IPluinApk> allLoadedPlugins = getAllLoadedPlugins();
            if (!ArrayUtils.isEmpty(allLoadedPlugins)) {
                for (IPluinApk plugin : allLoadedPlugins) {
                    plugin.updateConfiguration();
                }
            }
        }
    }

    /**
     * Records each loaded plugin's package source through LinkerPackageUtils, then sends event
     * 10003 to that plugin.
     */
    private void handlePkgVersion() {
        List<IPluinApk> loadedPlugins = getAllLoadedPlugins();
        for (IPluinApk plugin : loadedPlugins) {
            LinkerPackageUtils.updateLinkerInstalledPackage(mContext, plugin.getPackageSource());
            onPluginEvent(plugin, 10003, null);
        }
    }

    public ResolveInfo resolveActivity(Intent intent) {
        // Passes flag value 0 to each plugin's resolver.
        return resolveActivity(intent, 0);
    }

    private ResolveInfo resolveActivity(Intent intent, int flags) {
        // The first plugin returning a non-null match wins, in map order, and null means no plugin
        // matched.
        for (IPluinApk plugin : mPlugins.values()) {
            ResolveInfo resolveInfo = plugin.resolveActivity(intent, flags);
            if (resolveInfo != null) {
                return resolveInfo;
            }
        }
        return null;
    }

}
