/*
 * Process-wide singleton in front of the plugin manager. attach must come first: it is the only
 * place mPluginMgr is set and the load callback registered. init then stores the listener and
 * starts the manager. The manager reports through mLoadedCallback: onLoad is forwarded, onLoadFail
 * records a failure and its message, and onComplete sets mInitialized and tells the listener the
 * result. getLinkerInfo builds a fresh snapshot with a fixed linker version and the currently
 * loaded plugins.
 */
package com.hihonor.linker.framework;

import android.content.Context;

public class PluginService {
    public static final int EVENT_TYPE_LOAD = 10001;
    public static final int EVENT_TYPE_PLUGIN_INIT = 10003;
    public static final int EVENT_TYPE_PLUGIN_REPLACED = 10004;
    public static final int EVENT_TYPE_UNLOAD = 10002;
    private static final String TAG = "PluginService";
    private Context hostContext;
    private OnPluginListener mInitListener;
    private IPluginMgr mPluginMgr;
    /**
     * Volatile because isInitialized may be read on a thread other than the one running the
     * completion callback.
     */
    private volatile boolean mInitialized = false;
    private boolean mHasFailPluginLoaded = false;

    /**
     * Holds the most recent failure message; stays empty when no load has failed.
     */
    private String errorMsg = "";

    public static PluginService getInstance() {
        return PluginService.SingletonHolder.INSTANCE;
    }

    public void attach(Context context) {
        // Prefers the application context and falls back to the given one when it is null.
        if (context.getApplicationContext() != null) {
            this.hostContext = context.getApplicationContext();
        } else {
            this.hostContext = context;
        }

        // The proxy receives the original context, not hostContext.
        mPluginMgr = new PluginMgrProxy(context);
        mPluginMgr.addCallback(mLoadedCallback);
    }

    public void clear() {
        this.mPluginMgr.clear();
    }

    public <T> T findService(Class<T> cls) {
        return this.mPluginMgr.findService(cls);
    }

    public Context getHostContext() {
        return this.hostContext;
    }

    public LinkerInfo getLinkerInfo() {
        LinkerInfo linkerInfo = new LinkerInfo();
        linkerInfo.setLinkerVersion(802307);
        linkerInfo.setPluginInfos(this.mPluginMgr.getLoadedPluginInfo());
        return linkerInfo;
    }

    public void init(OnPluginListener onPluginListener, Configuration configuration) {
        // The listener is stored before the manager starts, so callbacks fired during init can
        // already reach it.
        this.mInitListener = onPluginListener;
        this.mPluginMgr.init(configuration);
    }

    public boolean isInitialized() {
        return this.mInitialized;
    }

    public boolean onModuleUninstall(String packageName) {
        return this.mPluginMgr.onModuleUninstall(packageName);
    }

    private PluginService() {
        mHasFailPluginLoaded = false;
    }

    public interface OnPluginListener {
        String PLUGIN_LOAD = "plugin_load";
        String PLUGIN_UPDATE = "plugin_update";

        void onInit(boolean success, String errorMsg);

        void onLoad(String msg);
    }

    /**
     * Class initialization creates INSTANCE once, on the first getInstance call.
     */
    public static class SingletonHolder {
        private static final PluginService INSTANCE = new PluginService();

        private SingletonHolder() {
        }
    }

    private final PluginMgrProxy.Callback mLoadedCallback = new PluginMgrProxy.Callback() {

        @Override
        public void onComplete() {
            // mHasFailPluginLoaded is only cleared in the constructor, so after any failure every
            // later completion also reports failure.
            PluginService.this.mInitialized = !PluginService.this.mHasFailPluginLoaded;
            if (PluginService.this.mInitListener != null) {
                PluginService.this.mInitListener.onInit(!mHasFailPluginLoaded, errorMsg);
            }
        }

        @Override
        public void onLoad(String packageName) {
            if (PluginService.this.mInitListener != null) {
                PluginService.this.mInitListener.onLoad(packageName);
            }
        }

        @Override
        public void onLoadFail(String errorMsg) {
            // Each failure overwrites the previous message, so the listener sees only the last
            // one.
            PluginService.this.mHasFailPluginLoaded = true;
            PluginService.this.errorMsg = errorMsg;
        }
    };
}
