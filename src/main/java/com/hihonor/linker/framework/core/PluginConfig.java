/*
 * Keeps the process-wide list of plugin package sources in a lazily created singleton. init passes
 * the context and configuration to LinkerPackageInstaller, then replaces the list with the
 * installer's available packages. getPlugins therefore returns an empty list until init runs with
 * a non-null configuration.
 */
package com.hihonor.linker.framework.core;

import android.content.Context;

import com.hihonor.linker.framework.Configuration;
import com.hihonor.linker.framework.core.pm.LinkerPackageInstaller;

import java.util.ArrayList;
import java.util.List;

public class PluginConfig {
    private List<PackageSource> mInstalledPlugins = new ArrayList<>();
    private static PluginConfig sInstance;

    private PluginConfig() {
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static PluginConfig getInstance() {
        // The null check and the creation both sit inside the PluginManager class monitor, so
        // concurrent callers cannot build two instances.
        synchronized (PluginManager.class) {
            if (sInstance == null) {
                sInstance = new PluginConfig();
            }
        }
        return sInstance;
    }

    public List<PackageSource> getPlugins() {
        return mInstalledPlugins;
    }

    /**
     * 初始化
     *
     * @param context - 上下文
     */
    public void init(Context context, Configuration configuration) {
        // A null configuration leaves the installer untouched and keeps the previous list.
        if (configuration != null) {
            LinkerPackageInstaller.getInstance().init(context, configuration);
            mInstalledPlugins = LinkerPackageInstaller.getInstance().getAvailablePkg();
        }
    }
}
