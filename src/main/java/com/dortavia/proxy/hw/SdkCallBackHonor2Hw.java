/*
 * Wraps an ISdkCallBack and forwards execute to it only when the inner callback is non-null;
 * getCallBack exposes the inner one.
 */
package com.dortavia.proxy.hw;

import com.hihonor.linker.entry.api.stub.ISdkCallBack;

public class SdkCallBackHonor2Hw implements ISdkCallBack {

    private final com.hihonor.linker.entry.api.stub.ISdkCallBack callBack;

    public SdkCallBackHonor2Hw(com.hihonor.linker.entry.api.stub.ISdkCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * A null inner callback makes execute do nothing, so wrapping null gives a no-op callback.
     */
    @Override
    public void execute(Object... arg) {
        if (callBack != null) {
            callBack.execute(arg);
        }
    }

    public com.hihonor.linker.entry.api.stub.ISdkCallBack getCallBack() {
        return callBack;
    }
}
