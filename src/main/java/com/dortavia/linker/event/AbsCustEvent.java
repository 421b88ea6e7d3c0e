/*
 * Adapts IEvent callbacks to the local event type: the IEvent onEvent converts the parent type
 * with getICustEventType and passes it to the abstract onEvent that subclasses implement.
 */
package com.dortavia.linker.event;

import com.hihonor.linker.entry.api.IStatisticsEventProcessor;
import com.hihonor.linker.event.IEvent;
import com.dortavia.linker.entry.api.ICustStatisticsEventProcessor;

/**
 *  扩展 IEvent
 *
 */
public abstract class AbsCustEvent implements IEvent {
    /**
     * 事件统计接口
     * @param eventId  事件id
     * @param eventType {@link ICustStatisticsEventProcessor.EventType}
     */
    protected abstract void onEvent(String eventId, ICustStatisticsEventProcessor.EventType eventType);

    @Override
    public void onEvent(String eventId, IStatisticsEventProcessor.EventType eventType) {
        onEvent(eventId, ICustStatisticsEventProcessor.EventType.getICustEventType(eventType));
    }
}
