/*
 * Forwards every IPluginMgr call unchanged to the manager that PluginManager.getInstance returns
 * for the context given at construction. Callers therefore hold only the interface. The nested
 * Callback interface defines the load notifications that the manager reports: each package loaded,
 * each failure and completion.
 */
package com.huawei.linker.framework;

import android.content.Context;

import com.huawei.linker.framework.core.PluginManager;

import java.util.List;

/**
 * PluginMgrProxy
 */
public class PluginMgrProxy implements IPluginMgr {

    /**
     * Set once in the constructor. Every method delegates to it with no checks of its own, so null
     * handling and errors are whatever the underlying manager does.
     */
    private final IPluginMgr mRealPluginMgr;

    public PluginMgrProxy(Context hostContext) {
        mRealPluginMgr = PluginManager.getInstance(hostContext);
    }

    @Override
    public void addCallback(Callback callback) {
        mRealPluginMgr.addCallback(callback);
    }

    @Override
    public void clear() {
        mRealPluginMgr.clear();
    }

    @Override
    public Class<?> findClass(String className) {
        return mRealPluginMgr.findClass(className);
    }

    @Override
    public <T> T findService(Class<T> clazz) {
        return mRealPluginMgr.findService(clazz);
    }

    @Override
    public List<LinkerInfo.PluginInfo> getLoadedPluginInfo() {
        return mRealPluginMgr.getLoadedPluginInfo();
    }

    @Override
    public void init(Configuration config) {
        mRealPluginMgr.init(config);
    }

    @Override
    public boolean onModuleUninstall(String name) {
        return mRealPluginMgr.onModuleUninstall(name);
    }

    /**
     * 插件加载回调.
     */
    public interface Callback {
        /**
         * 加载完成
         */
        void onComplete();

        /**
         * 插件加载
         *
         * @param msg 附加信息
         */
        void onLoad(String msg);

        /**
         * 插件加载失败
         *
         * @param msg 附加信息
         */
        void onLoadFail(String msg);
    }
}
