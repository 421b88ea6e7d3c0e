package com.dortavia.proxy;

import com.hihonor.linker.entry.api.INotificationProcessor;
import com.hihonor.linker.entry.api.IProcessorFactory;

public interface DortaViaProxy {
    /**
     * DortaViaProcessorFactory clears this before its own caches.
     */
    void clearProcessorCache();

    /**
     * May return null, which callers treat as no factory.
     */
    IProcessorFactory getFactory();

    INotificationProcessor getNotificationProcessor();
}
