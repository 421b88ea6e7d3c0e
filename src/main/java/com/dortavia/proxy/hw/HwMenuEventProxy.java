/*
 * Forwards menu events to a wrapped IMenuEvent, ignoring them when none was given.
 */
package com.dortavia.proxy.hw;

import com.hihonor.linker.entry.api.IMenuProcessor;

public class HwMenuEventProxy implements IMenuProcessor.IMenuEvent {
    private final com.hihonor.linker.entry.api.IMenuProcessor.IMenuEvent menuEvent;

    public HwMenuEventProxy(com.hihonor.linker.entry.api.IMenuProcessor.IMenuEvent menuEvent) {
        this.menuEvent = menuEvent;
    }

    @Override
    public void onMenuEvent(int eventId, Object info) {
        // A null listener turns every event into a no-op rather than a NullPointerException.
        if (menuEvent != null) {
            menuEvent.onMenuEvent(eventId, info);
        }
    }
}
