/*
 * Hands out one shared DortaViaProxy whose factory and notification processor both come from the
 * Linker singleton. The raw factory is cached in sProcessorFactory, and the proxy caches a wrapper
 * around it built by HwProcessorFactoryProxy.create, each cache behind its own lock. Clearing
 * through the proxy empties both caches, so the next getFactory fetches a new factory and wraps it
 * again. Notification processors are never cached: each request asks Linker again, unless the
 * plugin is idle, and wraps any non-null result in a new HwNotificationProcessorProxy.
 */
package com.dortavia.proxy.hw;

import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.INotificationProcessor;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.dortavia.proxy.DortaViaProxy;
import com.dortavia.util.DortaViaUtils;
import com.dortavia.util.DortaViaVersionUtils;

/**
 * 外部智能短信插件接口
 */
public class HwDortaViaProxyImpl {
    /**
     * Guards both the clear and the lazy load of sProcessorFactory, so a clear cannot interleave
     * with the check-then-set in getProcessorFactory.
     */
    private static final Object GET_PROCESSOR_FACTORY_LOCK = new Object();
    private static volatile IProcessorFactory sProcessorFactory;
    private static final DortaViaProxy PROXY = new Proxy();

    public static void clearProcessorCache() {
        synchronized (GET_PROCESSOR_FACTORY_LOCK) {
            sProcessorFactory = null;
        }
    }

    public static DortaViaProxy get() {
        return PROXY;
    }

    /**
     * Returns null either when DortaViaUtils reports the plugin idle or when Linker yields no
     * pending factory; otherwise returns that factory's processor without caching it.
     */
    static INotificationProcessor getNotificationProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return null;
        }
        IProcessorFactory processor = Linker.getInstance().pendProcessorFactory();
        if (processor == null) {
            return null;
        }
        return processor.getNotificationProcessor();
    }

    /**
     * The first block returns a cached factory at once. The second block checks again under the
     * lock, so callers that both miss call Linker.getProcessorFactory only once. A null result is
     * stored as null, so the next call asks Linker again.
     */
    static IProcessorFactory getProcessorFactory() {
        DortaViaVersionUtils.printVersion(600000);
        synchronized (GET_PROCESSOR_FACTORY_LOCK) {
            if (sProcessorFactory != null) {
                return sProcessorFactory;
            }
        }

        synchronized (GET_PROCESSOR_FACTORY_LOCK) {
            if (sProcessorFactory == null) {
                sProcessorFactory = Linker.getInstance().getProcessorFactory();
            }
            return sProcessorFactory;
        }
    }

    private static class Proxy implements DortaViaProxy {

        /**
         * A separate lock from the outer one; it only guards the wrapper cache sFactoryProxy.
         */
        private static final Object lock = new Object();

        private static com.hihonor.linker.entry.api.IProcessorFactory sFactoryProxy;


        /**
         * Clears the outer raw-factory cache before the wrapper, so the next getFactory builds its
         * wrapper around a freshly fetched factory rather than the old one.
         */
        @Override
        public void clearProcessorCache() {
            HwDortaViaProxyImpl.clearProcessorCache();
            synchronized (lock) {
                sFactoryProxy = null;
            }
        }

        @Override
        public com.hihonor.linker.entry.api.IProcessorFactory getFactory() {
            // The wrapper is built lazily from the cached factory. Both null checks run under the
            // lock, so HwProcessorFactoryProxy.create runs at most once until the cache is cleared.
            synchronized (lock) {
                if (sFactoryProxy != null) {
                    return sFactoryProxy;
                }
            }
            synchronized (lock) {
                if (sFactoryProxy == null) {
                    sFactoryProxy = HwProcessorFactoryProxy.create(HwDortaViaProxyImpl.getProcessorFactory());
                }
            }
            return sFactoryProxy;
        }

        /**
         * Each call builds a new wrapper, and null passes through when the plugin is idle or no
         * pending factory exists.
         */
        @Override
        public com.hihonor.linker.entry.api.INotificationProcessor getNotificationProcessor() {
            com.hihonor.linker.entry.api.INotificationProcessor p = HwDortaViaProxyImpl.getNotificationProcessor();
            if (p != null) {
                return new HwNotificationProcessorProxy(p);
            }
            return null;
        }
    }
}
