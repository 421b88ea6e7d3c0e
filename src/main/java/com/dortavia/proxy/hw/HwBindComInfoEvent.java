/*
 * Wraps an IBindComInfoEvent and forwards both callbacks to it. On success the ComInfoData first
 * passes through ModelProxy.hwComInfoData2Honor, while failures go through unchanged. getRealEvent
 * returns the wrapped event.
 */
package com.dortavia.proxy.hw;

import com.hihonor.linker.entry.api.IBindComInfoEvent;
import com.hihonor.linker.entry.model.ComInfoData;

public class HwBindComInfoEvent implements IBindComInfoEvent {

    private final com.hihonor.linker.entry.api.IBindComInfoEvent realEvent;

    /**
     * realEvent is not checked, so a null here causes a NullPointerException when the first
     * callback arrives.
     */
    public HwBindComInfoEvent(com.hihonor.linker.entry.api.IBindComInfoEvent realEvent) {
        this.realEvent = realEvent;
    }

    public com.hihonor.linker.entry.api.IBindComInfoEvent getRealEvent() {
        return realEvent;
    }

    @Override
    public void onBindFail(int subType, String dueNum, int bindType) {
        realEvent.onBindFail(subType, dueNum, bindType);
    }

    @Override
    public void onBindSuccess(int subType, String dueNum, ComInfoData data, int bindType) {
        realEvent.onBindSuccess(subType, dueNum, ModelProxy.hwComInfoData2Honor(data), bindType);
    }

}
