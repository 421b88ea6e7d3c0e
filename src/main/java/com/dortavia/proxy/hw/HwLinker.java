/*
 * Adapts the platform Linker singleton to the LinkerProxy interface, so callers can work against
 * one abstraction. A single HwLinker is built lazily by the holder class. It fetches
 * Linker.getInstance() once and forwards each call to it. Two kinds of call do more than pass
 * through: attach unwraps the callback from its shadow proxy before handing it over, and both
 * processor-factory getters pass the returned factory through HwProcessorFactoryProxy.create.
 */
package com.dortavia.proxy.hw;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.linker.entry.api.IProcessorFactory;
import com.hihonor.linker.entry.Linker;
import com.dortavia.proxy.LinkerProxy;
import com.dortavia.util.LinkerShadowProxy;

public class HwLinker implements LinkerProxy {
    /**
     * Captured once at construction; every forwarded call goes to this same Linker.
     */
    private final Linker linker;

    public static LinkerProxy getInstance() {
        return HwLinker.SingletonHolder.INSTANCE;
    }

    private HwLinker() {
        linker = Linker.getInstance();
    }

    @Override
    public void attach(Context context, @NonNull com.hihonor.linker.entry.Linker.Callback callback) {
        // The callback must be a LinkerShadowProxy.HwLinkerShadowProxy, or the cast throws
        // ClassCastException before the linker is touched. Only the unwrapped inner callback
        // reaches linker.attach.
        Linker.Callback hwCallback = ((LinkerShadowProxy.HwLinkerShadowProxy)callback).getCallback();
        linker.attach(context, hwCallback);
    }

    @Override
    public void tryAttachPlugin(Context context, boolean forceMonitor) {
        linker.tryAttachPlugin(context, forceMonitor);
    }

    @Override
    public void reset() {
        linker.reset();
    }

    @Override
    public void onModuleUninstall(String moduleName) {
        linker.onModuleUninstall(moduleName);
    }

    @Override
    public boolean isSupportA2P() {
        return linker.isSupportA2P();
    }

    @Override
    public void onCreate() {
        linker.onCreate();
    }

    @Override
    public void tryInit(boolean forceMonitor) {
        linker.tryInit(forceMonitor);
    }

    @Override
    public boolean isAttached() {
        return linker.isAttached();
    }

    @Override
    public IProcessorFactory pendProcessorFactory() {
        // The pending factory is wrapped the same way as in getProcessorFactory, so callers get
        // the adapter rather than the platform object.
        return HwProcessorFactoryProxy.create(linker.pendProcessorFactory());
    }

    @Override
    public boolean containPlugin() {
        return linker.containPlugin();
    }

    @Override
    public IProcessorFactory getProcessorFactory() {
        return HwProcessorFactoryProxy.create(linker.getProcessorFactory());
    }

    @Override
    public int getFeature() {
        return linker.getFeature();
    }

    @Override
    public boolean isSupportLinkerFeature() {
        return linker.isSupportLinkerFeature();
    }

    @Override
    public boolean isIdle() {
        return linker.isIdle();
    }

    @Override
    public boolean isAllowPrivacy() {
        return linker.isAllowPrivacy();
    }

    @Override
    public boolean isUsingInstalledPackage() {
        return linker.isUsingInstalledPackage();
    }

    @Override
    public boolean isLinkerEnabled() {
        return linker.isLinkerEnabled();
    }

    /**
     * Initialization-on-demand holder: INSTANCE is built on the first getInstance call, and JVM
     * class initialization makes that thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final HwLinker INSTANCE = new HwLinker();
    }
}
