/*
 * Implements the plugin-manager contract by forwarding every call unchanged to the delegate
 * obtained from PluginManager for the given context. The proxy keeps no state of its own beyond
 * that reference, so all behaviour, including callback timing, comes from the delegate.
 */
package com.hihonor.linker.framework;

import android.content.Context;

import com.hihonor.linker.framework.core.PluginManager;

import java.util.List;

public class PluginMgrProxy implements IPluginMgr {
    private IPluginMgr mRealPluginMgr;

    public PluginMgrProxy(Context context) {
        mRealPluginMgr = PluginManager.getInstance(context);
    }

    public void addCallback(Callback callback) {
        mRealPluginMgr.addCallback(callback);
    }

    public void clear() {
        mRealPluginMgr.clear();
    }

    public Class<?> findClass(String className) {
        return mRealPluginMgr.findClass(className);
    }
    public <T> T findService(Class<T> cls) {
        return mRealPluginMgr.findService(cls);
    }

    public List<LinkerInfo.PluginInfo> getLoadedPluginInfo() {
        return mRealPluginMgr.getLoadedPluginInfo();
    }

    public void init(Configuration configuration) {
        mRealPluginMgr.init(configuration);
    }

    public boolean onModuleUninstall(String name) {
        return mRealPluginMgr.onModuleUninstall(name);
    }

    /**
     * PluginService relies on onLoadFail arriving before onComplete, since onComplete reports
     * whatever failure state has been recorded by then.
     */
    public interface Callback {
        void onComplete();

        void onLoad(String msg);

        void onLoadFail(String msg);
    }
}
