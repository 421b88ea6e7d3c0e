/*
 * Passes monitor registrations and event notifications unchanged to a private EventManager that
 * each HonorEventManager instance creates for itself.
 */
package com.dortavia.proxy.honor;

import com.hihonor.linker.entry.api.IStatisticsEventProcessor;
import com.hihonor.linker.event.EventManager;
import com.hihonor.linker.event.IEvent;
import com.dortavia.proxy.EventManagerProxy;

public class HonorEventManager implements EventManagerProxy {

    private final EventManager eventManager = new EventManager();

    @Override
    public void monitor(IEvent event) {
        eventManager.monitor(event);
    }

    @Override
    public void onEvent(String eventId, IStatisticsEventProcessor.EventType type) {
        eventManager.onEvent(eventId, type);
    }

}
