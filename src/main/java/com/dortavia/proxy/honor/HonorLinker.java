/*
 * Lazily created singleton. The holder class builds the instance on the first getInstance call,
 * and the constructor captures Linker.getInstance() and the shared proxy from
 * HonorDortaViaProxyImpl.get(). Because the proxy is the same object HonorDortaViaProxyImpl hands
 * out, clearProcessorCache there also affects what getProcessorFactory returns here.
 * pendProcessorFactory bypasses that cache.
 */
package com.dortavia.proxy.honor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.dortavia.proxy.LinkerProxy;
import com.dortavia.proxy.DortaViaProxy;

/**
 * Linker proxy backed by the Honor Linker singleton. Every call forwards to it, except
 * getProcessorFactory, which reads the cache in HonorDortaViaProxyImpl.
 */
public class HonorLinker implements LinkerProxy {

    /**
     * The JVM initializes this holder only when getInstance first reads INSTANCE, and class
     * initialization is thread-safe, so no explicit lock is needed.
     */
    private static class SingletonHolder {
        private static final HonorLinker INSTANCE = new HonorLinker();
    }

    public static LinkerProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Captured once in the constructor and reused for every forwarded call.
     */
    private final Linker linker;
    private final DortaViaProxy proxy;

    private HonorLinker() {
        linker = Linker.getInstance();
        proxy = HonorDortaViaProxyImpl.get();
    }

    @Override
    public void attach(Context context, @NonNull Linker.Callback callback) {
        linker.attach(context, callback);
    }

    @Override
    public boolean containPlugin() {
        return linker.containPlugin();
    }

    @Override
    public int getFeature() {
        return linker.getFeature();
    }

    /**
     * Returns the cached factory, fetching it on the first call or the first call after
     * clearProcessorCache. It is null whenever the Linker returned null.
     */
    @Override
    public IProcessorFactory getProcessorFactory() {
        return proxy.getFactory();
    }

    @Override
    public boolean isAllowPrivacy() {
        return linker.isAllowPrivacy();
    }

    @Override
    public boolean isAttached() {
        return linker.isAttached();
    }

    @Override
    public boolean isIdle() {
        return linker.isIdle();
    }

    @Override
    public boolean isLinkerEnabled() {
        return linker.isLinkerEnabled();
    }

    @Override
    public boolean isSupportA2P() {
        return linker.isSupportA2P();
    }

    @Override
    public boolean isSupportLinkerFeature() {
        return linker.isSupportLinkerFeature();
    }

    @Override
    public boolean isUsingInstalledPackage() {
        return linker.isUsingInstalledPackage();
    }

    @Override
    public void onCreate() {
        linker.onCreate();
    }

    @Override
    public void onModuleUninstall(String loadPackageName) {
        linker.onModuleUninstall(loadPackageName);
    }

    /**
     * Not cached: each call goes to the Linker. HonorDortaViaProxyImpl.getNotificationProcessor
     * uses the same source.
     */
    @Override
    public IProcessorFactory pendProcessorFactory() {
        return linker.pendProcessorFactory();
    }

    @Override
    public void reset() {
        linker.reset();
    }

    @Override
    public void tryAttachPlugin(Context context, boolean forceInstall) {
        linker.tryAttachPlugin(context, forceInstall);
    }

    @Override
    public void tryInit(boolean forceInit) {
        linker.tryInit(forceInit);
    }

}
