/*
 * Delegating wrapper for IBindMsgItemViewEvent that sends each call to the wrapped event. doAction
 * is the only call that alters an argument, converting the MessageData with
 * ModelProxy.hwMessageData2Honor first. getMsgData returns the wrapped event's result as is.
 */
package com.dortavia.proxy.hw;

import com.hihonor.linker.entry.api.IBindMsgItemViewEvent;
import com.hihonor.linker.entry.model.MessageData;

import java.util.Map;

public class HwBindMsgItemViewEvent implements IBindMsgItemViewEvent {

    private final com.hihonor.linker.entry.api.IBindMsgItemViewEvent event;

    /**
     * No null check, so a null realEvent makes each forwarded call throw NullPointerException.
     */
    public HwBindMsgItemViewEvent(com.hihonor.linker.entry.api.IBindMsgItemViewEvent realEvent) {
        event = realEvent;
    }

    @Override
    public void doAction(String url, MessageData data) {
        event.doAction(url, ModelProxy.hwMessageData2Honor(data));
    }

    @Override
    public Object getMsgData(String address, String body, Map<String, Object> feature) {
        return event.getMsgData(address, body, feature);
    }

    /**
     * Returns the same object that was passed to the constructor.
     */
    public com.hihonor.linker.entry.api.IBindMsgItemViewEvent getRealEvent() {
        return event;
    }

    @Override
    public void onBindFail(int subType, String feature, int msgType) {
        event.onBindFail(subType, feature, msgType);
    }

    @Override
    public void onBindSuccess(int subType, String body, int msgType) {
        event.onBindSuccess(subType, body, msgType);
    }

    @Override
    public void setChangeViewVisibility(int visible, String action) {
        event.setChangeViewVisibility(visible, action);
    }

}
