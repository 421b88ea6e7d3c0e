/*
 * Singleton adapter from LinkerPushAgentProxy to the platform LinkerPushAgent. Token calls pass
 * straight through. The parse callback given to init is wrapped, so parsed messages reach the
 * caller in converted form.
 */
package com.dortavia.proxy.hw;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.linker.entry.api.IIpMsgProcessor;
import com.hihonor.linker.push.LinkerPushAgent;
import com.dortavia.proxy.LinkerPushAgentProxy;

public class HwLinkerPushAgent implements LinkerPushAgentProxy {
    private final LinkerPushAgent linkerPushAgent;

    public static LinkerPushAgentProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HwLinkerPushAgent() {
        linkerPushAgent = LinkerPushAgent.getInstance();
    }

    @Override
    public void init(@NonNull Context context, IIpMsgProcessor.IParseCallback parseCallback) {
        // Wrapping in HwParseCallbackProxy means each IpMsgData from the agent is converted by
        // ModelProxy before the caller's storeIpMsg or showNotification sees it.
        linkerPushAgent.init(context, new HwParseCallbackProxy(parseCallback));
    }

    @Override
    public void getTokenAsync(String appId, String token) {
        linkerPushAgent.getTokenAsync(appId, token);
    }

    @Override
    public void deleteToken(String appId, String token) {
        linkerPushAgent.deleteToken(appId, token);
    }

    private static class SingletonHolder {
        private static final HwLinkerPushAgent INSTANCE = new HwLinkerPushAgent();
    }
}
