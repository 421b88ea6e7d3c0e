/*
 * Forwards to a private EventManager like HonorEventManager does, but wraps each monitored event
 * in an HwEventProxy and converts the type with HwEventProxy.fromHonor. That conversion gives null
 * for a constant outside its six cases and throws NullPointerException for a null type.
 */
package com.dortavia.proxy.hw;

import com.hihonor.linker.entry.api.IStatisticsEventProcessor;
import com.hihonor.linker.event.IEvent;
import com.hihonor.linker.event.EventManager;
import com.dortavia.proxy.EventManagerProxy;

public class HwEventManager implements EventManagerProxy {

    private final EventManager eventManager = new EventManager();

    @Override
    public void monitor(IEvent event) {
        eventManager.monitor(new HwEventProxy(event));
    }

    @Override
    public void onEvent(String eventId, IStatisticsEventProcessor.EventType type) {
        eventManager.onEvent(eventId, HwEventProxy.fromHonor(type));
    }

}
