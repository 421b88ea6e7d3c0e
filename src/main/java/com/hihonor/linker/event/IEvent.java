/*
 * Receives each dispatched statistics event with its identifier and type.
 */
package com.hihonor.linker.event;

import com.hihonor.linker.entry.api.IStatisticsEventProcessor;

public interface IEvent {
    void onEvent(String identifier, IStatisticsEventProcessor.EventType type);
}
