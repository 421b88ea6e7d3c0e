/*
 * Holds one process-wide PluginService that sits between the host app and the plugin manager.
 * attach must run first: it stores a context, builds a PluginMgrProxy and registers the internal
 * callback. Until then mPluginMgr is null, and init, clear, findService, getLinkerInfo and
 * onModuleUninstall throw NullPointerException. init records the listener and starts the manager.
 * The callback then forwards each loaded package, notes failures, and on completion sets
 * mInitialized and tells the listener whether every load succeeded.
 */
package com.huawei.linker.framework;

import android.content.Context;

/**
 * 插件服务，外部服务于宿主解耦与调用插件的核心
 */
public class PluginService {
    //插件初始化加载事件
    public static final int EVENT_TYPE_LOAD = 10001;
    //插件卸载事件
    public static final int EVENT_TYPE_UNLOAD = 10002;
    //插件初始化事件
    public static final int EVENT_TYPE_PLUGIN_INIT = 10003;
    //插件升级替换后触发对应事件
    public static final int EVENT_TYPE_PLUGIN_REPLACED = 10004;
    private static final String TAG = "PluginService";
    //宿主上下文
    private Context hostContext;
    /**
     * Bridges manager events to mInitListener. Listener calls are skipped when init has not
     * supplied one.
     */
    private final PluginMgrProxy.Callback mLoadedCallback = new PluginMgrProxy.Callback() {
        @Override
        public void onComplete() {
            // Completion counts as success only when no onLoadFail arrived since the last clear;
            // for example, one failed package makes both mInitialized and the success flag passed
            // to onInit false.
            mInitialized = !mHasFailPluginLoaded;
            if (mInitListener != null) {
                mInitListener.onInit(!mHasFailPluginLoaded, errorMsg);
            }
        }

        @Override
        public void onLoad(String pkg) {
            if (mInitListener != null) {
                mInitListener.onLoad(pkg);
            }
        }

        @Override
        public void onLoadFail(String pkg) {
            mHasFailPluginLoaded = true;
            // Only the most recent failing package is kept, and it becomes the message handed to
            // onInit.
            errorMsg = pkg;
        }
    };
    //初始监听
    private OnPluginListener mInitListener;
    //插件管理器
    private IPluginMgr mPluginMgr;
    //是否初始化完成
    private volatile boolean mInitialized = false;
    private boolean mHasFailPluginLoaded = false;
    private String errorMsg = "";

    private PluginService() {
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static PluginService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 绑定上下文
     *
     * @param base 上下文
     */
    public void attach(Context base) {
        // The application context is stored when available, so the held context is not tied to a
        // single component's lifetime.
        if (base.getApplicationContext() != null) {
            hostContext = base.getApplicationContext();
        } else {
            hostContext = base;
        }
        // 初始化Plugin Mgr并加入回调
        mPluginMgr = new PluginMgrProxy(base);
        mPluginMgr.addCallback(mLoadedCallback);
    }

    /**
     * 清理所有产物，保证无残留数据.
     */
    public void clear() {
        // Resets the failure flag and completion state before the manager clears, so a later load
        // cycle is judged afresh.
        mHasFailPluginLoaded = false;
        mInitialized = false;
        mPluginMgr.clear();
    }

    /**
     * 通过指定接口获取当前的实例.
     *
     * @param cls 接口
     * @return 实例对象
     */
    public <T> T findService(Class<T> cls) {
        return mPluginMgr.findService(cls);
    }

    /**
     * 获取宿主上下文
     *
     * @return 宿主上下文
     */
    public Context getHostContext() {
        return hostContext;
    }

    /**
     * 获取Linker及插件内部信息.
     *
     * @return Linker信息
     */
    public LinkerInfo getLinkerInfo() {
        LinkerInfo linkerInfo = new LinkerInfo();
        // The linker version is a fixed constant; plugin details are fetched from the manager at
        // each call.
        linkerInfo.setLinkerVersion(110113303);
        linkerInfo.setPluginInfos(mPluginMgr.getLoadedPluginInfo());
        return linkerInfo;
    }

    /**
     * 初始化Linker框架，启动插件扫描，安装等
     *
     * @param listener 监听器
     * @param config   基础配置
     */
    public void init(OnPluginListener listener, Configuration config) {
        // 初始化参数
        mInitListener = listener;
        mPluginMgr.init(config);
    }

    /**
     * 当前插件系统是否初始化完成
     *
     * @return true：初始化完成
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * 模块卸载处理
     *
     * @param packageName 包名
     * @return 处理结果
     */
    public boolean onModuleUninstall(String packageName) {
        return mPluginMgr.onModuleUninstall(packageName);
    }

    /**
     * Holder idiom: the JVM initializes this class once, on the first getInstance call, so all
     * callers receive the same instance.
     */
    private static class SingletonHolder {
        private static final PluginService INSTANCE = new PluginService();
    }

    /**
     * 插件自己的监听类.
     */
    public interface OnPluginListener {
        //插件加载
        String PLUGIN_LOAD = "plugin_load";
        //插件升级.
        String PLUGIN_UPDATE = "plugin_update";

        /**
         * 初始化回调
         *
         * @param success 是否成功
         * @param msg     附加信息
         */
        void onInit(boolean success, String msg);

        /**
         * 加载插件变化信息
         *
         * @param msg msg
         */
        void onLoad(String msg);
    }
}
