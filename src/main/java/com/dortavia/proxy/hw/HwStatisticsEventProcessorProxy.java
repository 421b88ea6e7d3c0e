/*
 * Forwards statistics events to a wrapped processor. onExposure converts the event type with
 * HwEventProxy.fromHonor first, while onEvent passes its arguments through unchanged.
 */
package com.dortavia.proxy.hw;

import android.os.Bundle;
import android.view.View;

import com.hihonor.linker.entry.api.IStatisticsEventProcessor;

public class HwStatisticsEventProcessorProxy implements IStatisticsEventProcessor {

    /**
     * Neither method checks it for null, so it must be non-null.
     */
    private final com.hihonor.linker.entry.api.IStatisticsEventProcessor processor;

    public HwStatisticsEventProcessorProxy(com.hihonor.linker.entry.api.IStatisticsEventProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onEvent(String eventId, View view, Bundle bundle) {
        processor.onEvent(eventId, view, bundle);
    }

    @Override
    public void onExposure(String eventId, EventType type, View view, Bundle bundle) {
        processor.onExposure(eventId, HwEventProxy.fromHonor(type), view, bundle);
    }
}
