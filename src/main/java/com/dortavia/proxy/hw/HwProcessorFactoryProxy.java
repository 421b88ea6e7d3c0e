package com.dortavia.proxy.hw;

import android.app.Fragment;

import com.hihonor.linker.entry.api.IComInfoProcessor;
import com.hihonor.linker.entry.api.IIpMsgProcessor;
import com.hihonor.linker.entry.api.ILinkerProcessor;
import com.hihonor.linker.entry.api.IMenuProcessor;
import com.hihonor.linker.entry.api.IMsgItemViewProcessor;
import com.hihonor.linker.entry.api.INotificationProcessor;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.hihonor.linker.entry.api.IDortaViaUtilProcessor;
import com.hihonor.linker.entry.api.IStatisticsEventProcessor;
import com.hihonor.linker.entry.api.stub.IPluginFragment;

/**
 * Presents a com.huawei IProcessorFactory as the com.hihonor one. Each processor it hands out is
 * wrapped in the matching Hw proxy.
 */
public class HwProcessorFactoryProxy implements IProcessorFactory {
    /**
     * Non-null for every instance, because create refuses null. The checks below only return null
     * if that path changes.
     */
    private final com.hihonor.linker.entry.api.IProcessorFactory factory;

    /**
     * Private, so create is the only way to build an instance. That guarantees the wrapped factory
     * is never null.
     */
    private HwProcessorFactoryProxy(com.hihonor.linker.entry.api.IProcessorFactory iProcessorFactory) {
        this.factory = iProcessorFactory;
    }

    /**
     * A null factory yields null rather than an empty proxy. Callers can therefore test the result
     * to learn whether a factory is present.
     */
    public static IProcessorFactory create(com.hihonor.linker.entry.api.IProcessorFactory iProcessorFactory) {
        if (iProcessorFactory != null) {
            return new HwProcessorFactoryProxy( iProcessorFactory );
        }
        return null;
    }

    @Override
    public IComInfoProcessor getComInfoProcessor(boolean withCache) {
        if (factory != null) {
            return new HwComInfoProcessorProxy(factory.getComInfoProcessor(withCache));
        }
        return null;
    }

    @Override
    public IComInfoProcessor getComInfoProcessor() {
        if (factory != null) {
            return new HwComInfoProcessorProxy(factory.getComInfoProcessor());
        }
        return null;
    }

    @Override
    public IPluginFragment getIFragment(Fragment fragment, int hostFromIndex) {
        if (factory != null) {
            // A new proxy is built even if the wrapped factory returns null. The caller then gets
            // a non-null fragment whose calls all do nothing and return null or false.
            return new HwPluginFragmentProxy(factory.getIFragment( fragment, hostFromIndex));
        }
        return null;
    }

    @Override
    public IIpMsgProcessor getIpMsgProcessor(boolean withCache) {
        if (factory != null) {
            // Every call allocates a fresh wrapper. Results of two calls are never the same
            // object, even when the wrapped factory returns one shared processor.
            return new HwIpMsgProcessorProxy(factory.getIpMsgProcessor(withCache));
        }
        return null;
    }

    @Override
    public IIpMsgProcessor getIpMsgProcessor() {
        if (factory != null) {
            return new HwIpMsgProcessorProxy(factory.getIpMsgProcessor());
        }
        return null;
    }

    @Override
    public ILinkerProcessor getLinkerProcessor() {
        if (factory != null) {
            return new HwLinkerProcessorProxy(factory.getLinkerProcessor());
        }
        return null;
    }

    @Override
    public IMenuProcessor getMenuProcessor(boolean withCache) {
        if (factory != null) {
            return new HwMenuProcessorProxy(factory.getMenuProcessor(withCache));
        }
        return null;
    }

    @Override
    public IMenuProcessor getMenuProcessor() {
        if (factory != null) {
            return new HwMenuProcessorProxy(factory.getMenuProcessor());
        }
        return null;
    }

    @Override
    public IMsgItemViewProcessor getMsgItemViewProcessor(boolean withCache) {
        if (factory != null) {
            return new HwMsgItemViewProcessorProxy(factory.getMsgItemViewProcessor(withCache));
        }
        return null;
    }

    @Override
    public IMsgItemViewProcessor getMsgItemViewProcessor() {
        if (factory != null) {
            return new HwMsgItemViewProcessorProxy(factory.getMsgItemViewProcessor());
        }
        return null;
    }

    @Override
    public INotificationProcessor getNotificationProcessor(boolean withCache) {
        if (factory != null) {
            return new HwNotificationProcessorProxy(factory.getNotificationProcessor(withCache));
        }
        return null;
    }

    @Override
    public INotificationProcessor getNotificationProcessor() {
        if (factory != null) {
            return new HwNotificationProcessorProxy(factory.getNotificationProcessor());
        }
        return null;
    }

    @Override
    public IDortaViaUtilProcessor getDortaViaUtilProcessor(boolean withCache) {
        if (factory != null) {
            return new HwSmartUtilProcessorProxy(factory.getDortaViaUtilProcessor(withCache));
        }
        return null;
    }

    @Override
    public IDortaViaUtilProcessor getDortaViaUtilProcessor() {
        if (factory != null) {
            return new HwSmartUtilProcessorProxy(factory.getDortaViaUtilProcessor());
        }
        return null;
    }

    @Override
    public IStatisticsEventProcessor getStatisticsEventProcessor(boolean withCache) {
        if (factory != null) {
            return new HwStatisticsEventProcessorProxy(factory.getStatisticsEventProcessor( withCache));
        }
        return null;
    }

    @Override
    public IStatisticsEventProcessor getStatisticsEventProcessor() {
        if (factory != null) {
            return new HwStatisticsEventProcessorProxy(factory.getStatisticsEventProcessor());
        }
        return null;
    }
}
