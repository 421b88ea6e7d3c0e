/*
 * Contract for a plugin manager: initialize from a Configuration, report load progress through
 * callbacks, resolve classes and services, and handle module uninstall.
 */
package com.hihonor.linker.framework;

import java.util.List;

public interface IPluginMgr {
    void addCallback(PluginMgrProxy.Callback callback);

    void clear();

    Class<?> findClass(String name);

    <T> T findService(Class<T> tClass);

    List<LinkerInfo.PluginInfo> getLoadedPluginInfo();

    void init(Configuration config);
    boolean onModuleUninstall(String moduleName);
}
