/*
 * Adapts the parse callback given to the push agent, converting each IpMsgData with
 * ModelProxy.hwImpMsgData2Honor before passing it on. A null callback makes storeIpMsg return null
 * and showNotification do nothing.
 */
package com.dortavia.proxy.hw;

import com.hihonor.linker.entry.api.IIpMsgProcessor;
import com.hihonor.linker.entry.model.IpMsgData;

public class HwParseCallbackProxy implements IIpMsgProcessor.IParseCallback {
    private final com.hihonor.linker.entry.api.IIpMsgProcessor.IParseCallback callback;

    public HwParseCallbackProxy(com.hihonor.linker.entry.api.IIpMsgProcessor.IParseCallback callback) {
        this.callback = callback;
    }

    @Override
    public String storeIpMsg(IpMsgData ipMsgData) {
        if (callback != null) {
            return callback.storeIpMsg(
                ModelProxy.hwImpMsgData2Honor(ipMsgData));
        }
        return null;
    }

    @Override
    public void showNotification(String jsonString, IpMsgData ipMsgData) {
        if (callback != null) {
            // jsonString passes through untouched; only the message data is converted.
            callback.showNotification(jsonString, ModelProxy.hwImpMsgData2Honor(ipMsgData));
        }
    }
}
