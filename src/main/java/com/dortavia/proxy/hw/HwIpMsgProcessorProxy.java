/*
 * Wraps an IIpMsgProcessor that may be null. isDuplicatedSms, newIpMsg, onToken and parseIpMsg are
 * forwarded only when the processor is present, and parseIpMsg wraps its callback in a new
 * HwParseCallbackProxy.
 */
package com.dortavia.proxy.hw;

import android.os.Bundle;

import com.hihonor.linker.entry.api.IIpMsgProcessor;

public class HwIpMsgProcessorProxy implements IIpMsgProcessor {

    private final com.hihonor.linker.entry.api.IIpMsgProcessor processor;

    public HwIpMsgProcessorProxy(com.hihonor.linker.entry.api.IIpMsgProcessor processor) {
        this.processor = processor;
    }

    @Override
    public boolean isDuplicatedSms(int param, String address, String body) {
        // Without a processor, every message is reported as not duplicated.
        if (processor != null) {
            return processor.isDuplicatedSms(param, address, body);
        }
        return false;
    }

    @Override
    public void newIpMsg(String message, String body, String ipMessageData) {
        if (processor != null) {
            processor.newIpMsg(message, body, ipMessageData);
        }
    }

    @Override
    public void onToken(String token, Bundle refreshData) {
        if (processor != null) {
            processor.onToken(token, refreshData);
        }
    }

    @Override
    public void parseIpMsg(String body, String referenceId, IParseCallback callback) {
        // A new callback wrapper is made per call. The callback itself is not checked here.
        if (processor != null) {
            processor.parseIpMsg(body, referenceId, new HwParseCallbackProxy(callback));
        }
    }

    @Override
    public void sendIpMsg(String number, String body, String referenceId, IpMsgSendCallback callback) {

    }

}
