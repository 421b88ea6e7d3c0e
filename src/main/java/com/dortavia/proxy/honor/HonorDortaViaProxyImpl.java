/*
 * Hands out one shared DortaViaProxy whose calls route back to static helpers that own a cached
 * processor factory. getProcessorFactory fills the cache from
 * Linker.getInstance().getProcessorFactory() on first use and returns it until clearProcessorCache
 * sets it back to null, after which the next call fetches again. getNotificationProcessor skips
 * this cache: it asks Linker.pendProcessorFactory directly and returns null while the plugin is
 * idle or no factory is pending. Every read and write of the cache field happens under
 * GET_PROCESSOR_FACTORY_LOCK.
 */
package com.dortavia.proxy.honor;

import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.INotificationProcessor;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.dortavia.proxy.DortaViaProxy;
import com.dortavia.util.DortaViaUtils;
import com.dortavia.util.DortaViaVersionUtils;

public class HonorDortaViaProxyImpl {

    private static final Object GET_PROCESSOR_FACTORY_LOCK = new Object();
    private static final DortaViaProxy PROXY = new Proxy();

    /**
     * Null means either never fetched or cleared. It is written only while
     * GET_PROCESSOR_FACTORY_LOCK is held.
     */
    private static volatile IProcessorFactory sProcessorFactory;

    public static void clearProcessorCache() {
        synchronized (GET_PROCESSOR_FACTORY_LOCK) {
            sProcessorFactory = null;
        }
    }

    public static DortaViaProxy get() {
        return PROXY;
    }

    static INotificationProcessor getNotificationProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return null;
        }
        IProcessorFactory processorFactory = Linker.getInstance().pendProcessorFactory();
        if (processorFactory == null) {
            return null;
        }
        return processorFactory.getNotificationProcessor();
    }

    private static IProcessorFactory getProcessorFactory() {
        // Runs on every call, whether or not the cache already holds a factory, and before any
        // lock is taken.
        DortaViaVersionUtils.printVersion(600000);
        synchronized (GET_PROCESSOR_FACTORY_LOCK) {
            if (sProcessorFactory != null) {
                return sProcessorFactory;
            }
        }
        // Runs only when the first block saw null. The field is checked again because another
        // thread may have filled it between the two blocks. If the Linker returns null, the field
        // stays null and the next call asks again.
        synchronized (GET_PROCESSOR_FACTORY_LOCK) {
            if (sProcessorFactory == null) {
                sProcessorFactory = Linker.getInstance().getProcessorFactory();
            }
            return sProcessorFactory;
        }
    }

    private static class Proxy implements DortaViaProxy {

        @Override
        public void clearProcessorCache() {
            HonorDortaViaProxyImpl.clearProcessorCache();
        }

        @Override
        public IProcessorFactory getFactory() {
            return HonorDortaViaProxyImpl.getProcessorFactory();
        }

        @Override
        public INotificationProcessor getNotificationProcessor() {
            return HonorDortaViaProxyImpl.getNotificationProcessor();
        }

    }


}
