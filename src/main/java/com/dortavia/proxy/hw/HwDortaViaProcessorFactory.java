/*
 * Hands out processors from the Linker's processor factory, caching the factory, the util
 * processor and the com-info processor in static volatile fields, each behind its own lock object.
 * Every getter except the notification one reaches the factory through getProcessorFactory, which
 * asks the Linker once and reuses the result until clearProcessorCache nulls all three caches.
 * Most getters return null or empty without touching the factory while DortaViaUtils.isPluginIdle
 * reports idle. The util processor is wrapped in a holder, so callers can test for null and call
 * channel actions without their own check.
 */
package com.dortavia.proxy.hw;

import localsearch.BackgroundExecutor;

import android.content.Context;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.IComInfoProcessor;
import com.hihonor.linker.entry.api.IIpMsgProcessor;
import com.hihonor.linker.entry.api.IMenuProcessor;
import com.hihonor.linker.entry.api.IMsgItemViewProcessor;
import com.hihonor.linker.entry.api.INotificationProcessor;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.hihonor.linker.entry.api.IDortaViaUtilProcessor;
import com.hihonor.linker.entry.api.IStatisticsEventProcessor;
import com.dortavia.util.DortaViaUtils;
import com.dortavia.util.DortaViaVersionUtils;

import java.util.Optional;

import org.json.JSONObject;

public class HwDortaViaProcessorFactory {
    /**
     * Each cache has its own lock, so filling one cache never waits on another cache's lock.
     */
    private static final Object GET_PROCESSOR_FACTORY_LOCK = new Object();

    private static final Object GET_SMART_SMS_UTIL_PROCESSOR_LOCK = new Object();

    private static final Object GET_COM_INFO_PROCESSOR_LOCK = new Object();

    private static volatile IProcessorFactory sProcessorFactory;

    private static volatile IDortaViaUtilProcessor sDortaViaUtilProcessor;

    private static volatile IComInfoProcessor sComInfoProcessor;

    /**
     * 清空processor缓存
     */
    public static void clearProcessorCache() {
        // The caches are cleared one lock at a time, and the next call to each getter asks the
        // Linker again.
        synchronized (GET_PROCESSOR_FACTORY_LOCK) {
            sProcessorFactory = null;
        }
        synchronized (GET_SMART_SMS_UTIL_PROCESSOR_LOCK) {
            sDortaViaUtilProcessor = null;
        }
        synchronized (GET_COM_INFO_PROCESSOR_LOCK) {
            sComInfoProcessor = null;
        }
    }

    static IComInfoProcessor getComInfoProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return null;
        }
        // The lock is released before getProcessorFactory runs, so fetching the factory never
        // holds this lock.
        synchronized (GET_COM_INFO_PROCESSOR_LOCK) {
            if (sComInfoProcessor != null) {
                return sComInfoProcessor;
            }
        }
        IProcessorFactory processorFactory = getProcessorFactory();
        if (null == processorFactory) {
            CspLog.log("xiaoyuan", "DortaViaProcessorFactory getComInfoProcessor error processorFactory is null");
            return null;
        }

        // Re-checked because another thread may have filled the cache since the first check. A
        // null from the factory is not stored as a value, so the next call asks again.
        synchronized (GET_COM_INFO_PROCESSOR_LOCK) {
            if (sComInfoProcessor == null) {
                sComInfoProcessor = processorFactory.getComInfoProcessor();
            }
            return sComInfoProcessor;
        }
    }

    static Optional<IIpMsgProcessor> getIpMsgProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return Optional.empty();
        }
        IProcessorFactory processorFactory = getProcessorFactory();
        if (null == processorFactory) {
            return Optional.empty();
        } else {
            // Nothing here is cached: each call asks the factory anew, and Optional.ofNullable
            // turns a null processor into an empty result.
            return Optional.ofNullable(processorFactory.getIpMsgProcessor());
        }
    }

    static Optional<IMenuProcessor> getMenuProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return Optional.empty();
        }
        IProcessorFactory processorFactory = getProcessorFactory();
        if (null == processorFactory) {
            CspLog.log("xiaoyuan", "DortaViaProcessorFactory getMenuProcessor error processorFactory is null");
            return Optional.empty();
        } else {
            return Optional.ofNullable(processorFactory.getMenuProcessor());
        }
    }

    static Optional<IMsgItemViewProcessor> getMsgItemViewProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return Optional.empty();
        }
        IProcessorFactory processorFactory = getProcessorFactory();
        if (null == processorFactory) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(processorFactory.getMsgItemViewProcessor());
        }
    }

    static Optional<INotificationProcessor> getNotificationProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return Optional.empty();
        }
        // Goes to the Linker's pendProcessorFactory directly, bypassing the cached factory and its
        // lock.
        IProcessorFactory processorFactory = Linker.getInstance().pendProcessorFactory();
        if (null == processorFactory) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(processorFactory.getNotificationProcessor());
        }
    }

    static IProcessorFactory getProcessorFactory() {
        // Runs on every call, before the cache check.
        DortaViaVersionUtils.printVersion(600000);
        synchronized (GET_PROCESSOR_FACTORY_LOCK) {
            if (sProcessorFactory != null) {
                return sProcessorFactory;
            }
        }
        // The second block re-checks because another thread may have stored the factory between
        // the two blocks. A null from the Linker stays uncached, so each later call retries.
        synchronized (GET_PROCESSOR_FACTORY_LOCK) {
            if (sProcessorFactory == null) {
                sProcessorFactory = Linker.getInstance().getProcessorFactory();
            }
            return sProcessorFactory;
        }
    }

    public static IDortaViaUtilProcessor getDortaViaUtilProcessor() {
        // Unlike the other getters, this one has no idle check. A null factory gives null, and the
        // result is not cached.
        IProcessorFactory processorFactory = getProcessorFactory();
        if (null == processorFactory) {
            return null;
        }
        return processorFactory.getDortaViaUtilProcessor();
    }

    public static DortaViaUtilProcessorHolder getDortaViaUtilProcessorHolder() {
        if (DortaViaUtils.isPluginIdle()) {
            return new DortaViaUtilProcessorHolder(null);
        }
        synchronized (GET_SMART_SMS_UTIL_PROCESSOR_LOCK) {
            if (sDortaViaUtilProcessor != null) {
                return new DortaViaUtilProcessorHolder(sDortaViaUtilProcessor);
            }
        }
        IProcessorFactory processorFactory = getProcessorFactory();
        if (null == processorFactory) {
            CspLog.log("xiaoyuan", "DortaViaProcessorFactory getDortaViaUtilProcessor error processorFactory is null");
            return new DortaViaUtilProcessorHolder(null);
        }
        // On the main thread with an empty cache, the fetch is queued on the background executor
        // and this call returns at once.
        if (DortaViaUtils.isMainThread()) {
            // 在主线程时另起线程获取对象,本次先返回当前缓存
            synchronized (GET_SMART_SMS_UTIL_PROCESSOR_LOCK) {
                if (sDortaViaUtilProcessor == null) {
                    BackgroundExecutor.execute(() -> {
                        IDortaViaUtilProcessor processor = processorFactory.getDortaViaUtilProcessor();
                        synchronized (GET_SMART_SMS_UTIL_PROCESSOR_LOCK) {
                            // A value stored first by another thread wins. Each main-thread call
                            // made while the cache is empty queues another task, and only the
                            // first non-null result is kept.
                            if (sDortaViaUtilProcessor == null) {
                                sDortaViaUtilProcessor = processor;
                            }
                        }
                    });
                    // The holder wraps null here: the queued task cannot store its result while
                    // this lock is held, and the field was just seen to be null.
                    return new DortaViaUtilProcessorHolder(sDortaViaUtilProcessor);
                }
            }
        }
        // Reached off the main thread, or on it when the cache was filled between the two locked
        // checks. The fetch runs while holding the lock, so concurrent callers wait for it.
        synchronized (GET_SMART_SMS_UTIL_PROCESSOR_LOCK) {
            // 确保同一时间只有一个线程在执行
            if (sDortaViaUtilProcessor == null) {
                sDortaViaUtilProcessor = processorFactory.getDortaViaUtilProcessor();
            }
            return new DortaViaUtilProcessorHolder(sDortaViaUtilProcessor);
        }
    }

    static Optional<IStatisticsEventProcessor> getStatisticsEventProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return Optional.empty();
        }
        IProcessorFactory processorFactory = getProcessorFactory();
        if (null == processorFactory) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(processorFactory.getStatisticsEventProcessor());
        }
    }

    /**
     * DortaViaUtilProcessorHolder.
     */
    public static class DortaViaUtilProcessorHolder {
        /**
         * Null means no processor, which happens when the plugin is idle, the factory is missing,
         * or the fetch has not finished yet.
         */
        private IDortaViaUtilProcessor mProcessor;

        public DortaViaUtilProcessorHolder(IDortaViaUtilProcessor processor) {
            this.mProcessor = processor;
        }

        public Optional<Object> callChannelAction(Context context, String actionName, JSONObject params) {
            if (!isProcessorExists()) {
                return Optional.empty();
            } else {
                // A null result from the processor becomes an empty Optional, the same as a
                // missing processor.
                return Optional.ofNullable(mProcessor.callChannelAction(context, actionName, params));
            }
        }

        public IDortaViaUtilProcessor getProcessor() {
            return mProcessor;
        }

        public boolean isProcessorExists() {
            return mProcessor != null;
        }
    }
}
