/*
 * Wraps an IEvent and converts types on the way in: onEvent maps the type with fromHw before
 * passing it on. fromHonor and fromHw each map six constants, TYPE_IDLE through TYPE_TOUCH_SCROLL,
 * to the constant of the same name and return null for any other.
 */
package com.dortavia.proxy.hw;

import com.hihonor.linker.entry.api.IStatisticsEventProcessor;
import com.hihonor.linker.event.IEvent;

public class HwEventProxy implements IEvent {

    private final com.hihonor.linker.event.IEvent event;

    public HwEventProxy(com.hihonor.linker.event.IEvent event) {
        this.event = event;
    }

    public static IStatisticsEventProcessor.EventType fromHonor(com.hihonor.linker.entry.api.IStatisticsEventProcessor.EventType type) {
        // Switching on a null enum throws NullPointerException before any case is tested, so a
        // null type never reaches default.
        switch (type) {
            case TYPE_IDLE:
                return IStatisticsEventProcessor.EventType.TYPE_IDLE;
            case TYPE_SCROLL:
                return IStatisticsEventProcessor.EventType.TYPE_SCROLL;
            case TYPE_UPDATE:
                return IStatisticsEventProcessor.EventType.TYPE_UPDATE;
            case TYPE_PAGE_STOP:
                return IStatisticsEventProcessor.EventType.TYPE_PAGE_STOP;
            case TYPE_PAGE_START:
                return IStatisticsEventProcessor.EventType.TYPE_PAGE_START;
            case TYPE_TOUCH_SCROLL:
                return IStatisticsEventProcessor.EventType.TYPE_TOUCH_SCROLL;
            // Any constant not listed becomes null. For example, a newly added event type arrives
            // at the receiver as a null type.
            default:
                return null;
        }
    }

    public static com.hihonor.linker.entry.api.IStatisticsEventProcessor.EventType fromHw(IStatisticsEventProcessor.EventType type) {
        switch (type) {
            case TYPE_IDLE:
                return com.hihonor.linker.entry.api.IStatisticsEventProcessor.EventType.TYPE_IDLE;
            case TYPE_SCROLL:
                return com.hihonor.linker.entry.api.IStatisticsEventProcessor.EventType.TYPE_SCROLL;
            case TYPE_UPDATE:
                return com.hihonor.linker.entry.api.IStatisticsEventProcessor.EventType.TYPE_UPDATE;
            case TYPE_PAGE_STOP:
                return com.hihonor.linker.entry.api.IStatisticsEventProcessor.EventType.TYPE_PAGE_STOP;
            case TYPE_PAGE_START:
                return com.hihonor.linker.entry.api.IStatisticsEventProcessor.EventType.TYPE_PAGE_START;
            case TYPE_TOUCH_SCROLL:
                return com.hihonor.linker.entry.api.IStatisticsEventProcessor.EventType.TYPE_TOUCH_SCROLL;
            default:
                return null;
        }
    }

    @Override
    public void onEvent(String eventId, IStatisticsEventProcessor.EventType type) {
        // fromHw runs on every call, so a null type throws here and never reaches the wrapped
        // event.
        event.onEvent(eventId, fromHw(type));
    }

}
