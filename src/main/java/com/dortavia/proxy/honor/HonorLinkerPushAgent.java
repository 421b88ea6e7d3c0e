/*
 * Singleton that forwards push-token requests and initialization to the LinkerPushAgent captured
 * when the holder class first loads. init hands over the host context and a parse callback.
 * deleteToken and getTokenAsync pass a receive action together with a token or a sender id.
 */
package com.dortavia.proxy.honor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.linker.entry.api.IIpMsgProcessor;
import com.hihonor.linker.push.LinkerPushAgent;
import com.dortavia.proxy.LinkerPushAgentProxy;

public class HonorLinkerPushAgent implements LinkerPushAgentProxy {

    private static class SingletonHolder {
        private static final HonorLinkerPushAgent INSTANCE = new HonorLinkerPushAgent();
    }

    public static LinkerPushAgentProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final LinkerPushAgent linkerPushAgent;

    /**
     * The agent is fetched once here, and every later call reuses that same reference.
     */
    private HonorLinkerPushAgent() {
        linkerPushAgent = LinkerPushAgent.getInstance();
    }

    @Override
    public void deleteToken(String receiveAction, String token) {
        linkerPushAgent.deleteToken(receiveAction, token);
    }

    /**
     * Returns nothing. Whatever token results is not delivered back through this class.
     */
    @Override
    public void getTokenAsync(String receiveAction, String senderId) {
        linkerPushAgent.getTokenAsync(receiveAction, senderId);
    }

    @Override
    public void init(@NonNull Context context, IIpMsgProcessor.IParseCallback callback) {
        linkerPushAgent.init(context, callback);
    }

}
