/*
 * Hands out plugin processors through one DortaViaProxy picked at class load. Most getters return
 * null or empty while DortaViaUtils.isPluginIdle() is true; otherwise they fetch the proxy's
 * factory and ask it for the processor. Only the common-info and util processors are cached, each
 * in a volatile field under its own lock. clearProcessorCache drops both, so the next call goes
 * back to the factory.
 */
package com.dortavia.hwcontroller;

import localsearch.BackgroundExecutor;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.api.IComInfoProcessor;
import com.hihonor.linker.entry.api.IIpMsgProcessor;
import com.hihonor.linker.entry.api.IMenuProcessor;
import com.hihonor.linker.entry.api.IMsgItemViewProcessor;
import com.hihonor.linker.entry.api.INotificationProcessor;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.hihonor.linker.entry.api.IDortaViaUtilProcessor;
import com.hihonor.linker.entry.api.IStatisticsEventProcessor;
import com.dortavia.proxy.DortaViaProxy;
import com.dortavia.proxy.honor.HonorDortaViaProxyImpl;
import com.dortavia.proxy.hw.HwDortaViaProxyImpl;
import com.dortavia.util.DortaViaSwitcher;
import com.dortavia.util.DortaViaUtils;
import com.dortavia.util.DortaViaVersionUtils;

import java.util.Optional;

import org.json.JSONObject;

/**
 * 标准协议插件接口的工厂方法类
 *
 */
public class DortaViaProcessorFactory {

    /**
     * Chosen once when the class loads, so a later change in DortaViaSwitcher does not affect this
     * factory for the life of the class.
     */
    private static final DortaViaProxy PROXY = getProxy();

    /**
     * Read and written only while holding GET_COM_INFO_PROCESSOR_LOCK.
     */
    private static volatile IComInfoProcessor sComInfoProcessor;
    private static final Object GET_COM_INFO_PROCESSOR_LOCK = new Object();

    /**
     * Guarded by GET_SMART_SMS_UTIL_PROCESSOR_LOCK; it may also be filled by a BackgroundExecutor
     * task that takes the same lock before writing.
     */
    private static volatile IDortaViaUtilProcessor sDortaViaUtilProcessor;
    private static final Object GET_SMART_SMS_UTIL_PROCESSOR_LOCK = new Object();

    /**
     * 清除响应缓存，注意应用可能仍然强引用旧processor
     * 需要慎重选择调用时机，避免频繁清除缓存
     */
    public static void clearProcessorCache() {
        PROXY.clearProcessorCache();
        synchronized (GET_SMART_SMS_UTIL_PROCESSOR_LOCK) {
            sDortaViaUtilProcessor = null;
        }
        synchronized (GET_COM_INFO_PROCESSOR_LOCK) {
            sComInfoProcessor = null;
        }
    }

    /**
     * 获取公共类信息接口
     *
     * @return IComInfoProcessor 提供接口
     */
    static IComInfoProcessor getComInfoProcessor() {
        // An idle plugin wins over the cache: nothing is returned while isPluginIdle() is true,
        // even if a processor is cached.
        if (DortaViaUtils.isPluginIdle()) {
            return null;
        }
        // Fast path; the factory lookup below runs outside the lock, so getProcessorFactory and
        // its version print never hold it.
        synchronized (GET_COM_INFO_PROCESSOR_LOCK) {
            if (sComInfoProcessor != null) {
                return sComInfoProcessor;
            }
        }
        IProcessorFactory processorFactory = getProcessorFactory();
        if (processorFactory == null) {
            CspLog.d("xiaoyuan", "DortaViaProcessorFactory getComInfoProcessor error processorFactory is null");
            return null;
        }
        // Re-check: if two threads both missed the cache, the first stores its processor and the
        // second returns it without asking the factory again.
        synchronized (GET_COM_INFO_PROCESSOR_LOCK) {
            if (sComInfoProcessor == null) {
                sComInfoProcessor = processorFactory.getComInfoProcessor();
            }
            return sComInfoProcessor;
        }
    }

    /**
     * 获取IP消息处理接口
     *
     * @return IIpMsgProcessor 提供接口对象
     */
    static Optional<IIpMsgProcessor> getIpMsgProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return Optional.empty();
        }
        // No cache on this path or the other Optional getters: each call asks the factory again,
        // and a null from it becomes Optional.empty().
        IProcessorFactory processorFactory = getProcessorFactory();
        if (processorFactory == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(processorFactory.getIpMsgProcessor());
    }

    /**
     * 获取右上角菜单接口
     *
     * @return IMenuProcessor 右上角菜单接口
     */
    static Optional<IMenuProcessor> getMenuProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return Optional.empty();
        }
        IProcessorFactory processorFactory = getProcessorFactory();
        if (processorFactory == null) {
            CspLog.d("xiaoyuan", "DortaViaProcessorFactory getMenuProcessor error processorFactory is null");
            return Optional.empty();
        }
        return Optional.ofNullable(processorFactory.getMenuProcessor());
    }

    /**
     * 获取ItemView处理接口
     *
     * @return IMsgItemViewProcessor 跟ItemView相关功能处理接口对象
     */
    static Optional<IMsgItemViewProcessor> getMsgItemViewProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return Optional.empty();
        }
        IProcessorFactory processorFactory = getProcessorFactory();
        if (processorFactory == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(processorFactory.getMsgItemViewProcessor());
    }

    /**
     * 获取通知处理的Processor
     * @return 通知处理的Processor
     */
    static Optional<INotificationProcessor> getNotificationProcessor() {
        if (DortaViaUtils.isPluginIdle()) {
            return Optional.empty();
        }
        // Goes to the proxy directly, so this path neither needs a factory from
        // getProcessorFactory nor triggers its version print.
        return Optional.ofNullable(PROXY.getNotificationProcessor());
    }

    /**
     * Prints the version on every call, then returns the proxy's factory, which may be null; every
     * caller checks for that.
     */
    @Nullable
    private static IProcessorFactory getProcessorFactory() {
        DortaViaVersionUtils.printVersion(600000);
        return PROXY.getFactory();
    }

    private static DortaViaProxy getProxy() {
        return DortaViaSwitcher.isHihonorDortaVia() ? HonorDortaViaProxyImpl.get() : HwDortaViaProxyImpl.get();
    }

    /**
     * 获取公共接口工具接口
     *
     * @return IDortaViaUtilProcessor 提供接口
     */
    @Nullable
    public static IDortaViaUtilProcessor getDortaViaUtilProcessor() {
        // Unlike getDortaViaUtilProcessorHolder, this skips the idle check and the cache and asks
        // the factory on every call.
        IProcessorFactory processorFactory = getProcessorFactory();
        return processorFactory != null ? processorFactory.getDortaViaUtilProcessor() : null;
    }

    /**
     * Always returns a holder, never null; its processor is null when the plugin is idle or there
     * is no factory, so callers test isProcessorExists() first.
     */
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
        if (processorFactory == null) {
            CspLog.d("xiaoyuan", "DortaViaProcessorFactory getDortaViaUtilProcessor error processorFactory is null");
            return new DortaViaUtilProcessorHolder(null);
        }
        // On the main thread with an empty cache, the factory call moves to BackgroundExecutor;
        // the task re-checks under the lock and keeps any processor stored meanwhile.
        if (DortaViaUtils.isMainThread()) {
            synchronized (GET_SMART_SMS_UTIL_PROCESSOR_LOCK) {
                if (sDortaViaUtilProcessor == null) {
                    BackgroundExecutor.execute(() -> {
                        IDortaViaUtilProcessor processor = processorFactory.getDortaViaUtilProcessor();
                        synchronized (GET_SMART_SMS_UTIL_PROCESSOR_LOCK) {
                            if (sDortaViaUtilProcessor == null) {
                                sDortaViaUtilProcessor = processor;
                            }
                        }
                    });
                    // Returns without waiting for the task, using whatever the field holds now; a
                    // later call sees the processor once the task stores it.
                    return new DortaViaUtilProcessorHolder(sDortaViaUtilProcessor);
                }
            }
        }
        // Reached off the main thread, or on it when the cache was already filled at the check
        // above; here the factory is called while the lock is held.
        synchronized (GET_SMART_SMS_UTIL_PROCESSOR_LOCK) {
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
        if (processorFactory == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(processorFactory.getStatisticsEventProcessor());
    }

    /**
     * Lets callers test for, or call through, a possibly null util processor without their own
     * null checks.
     */
    public static class DortaViaUtilProcessorHolder {
        private IDortaViaUtilProcessor mProcessor;

        public DortaViaUtilProcessorHolder(IDortaViaUtilProcessor processor) {
            mProcessor = processor;
        }

        public boolean isProcessorExists() {
            return mProcessor != null;
        }

        public IDortaViaUtilProcessor getProcessor() {
            return mProcessor;
        }

        /**
         * Empty both when there is no processor and when its callChannelAction returns null.
         */
        public Optional<Object> callChannelAction(
            Context context, String action, JSONObject args) {
            return isProcessorExists() ? Optional.ofNullable(mProcessor.callChannelAction(context, action, args)) : Optional.empty();
        }

    }
}
