/*
 * Declares push agent setup plus token deletion and asynchronous fetch, each taking an app id and
 * secret, with getInstance() choosing HonorLinkerPushAgent or HwLinkerPushAgent by
 * DortaViaSwitcher.isHihonorDortaVia().
 */
package com.dortavia.proxy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.linker.entry.api.IIpMsgProcessor;
import com.dortavia.proxy.honor.HonorLinkerPushAgent;
import com.dortavia.proxy.hw.HwLinkerPushAgent;
import com.dortavia.util.DortaViaSwitcher;

public interface LinkerPushAgentProxy {
    @NonNull
    static LinkerPushAgentProxy getInstance() {
        return DortaViaSwitcher.isHihonorDortaVia() ? HonorLinkerPushAgent.getInstance() : HwLinkerPushAgent.getInstance();
    }

    void init(@NonNull Context context, IIpMsgProcessor.IParseCallback callback);

    void deleteToken(String appId,String appSecret);

    void getTokenAsync(String appId,String appSecret);
}
