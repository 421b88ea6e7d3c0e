/*
 * Wraps an ISdkCallBack. HwSmartUtilProcessorProxy.doAction recognizes this type and passes
 * getCallBack's result on directly instead of wrapping it again.
 */
package com.dortavia.proxy.hw;

public class SdkCallBackHw2Honor implements com.hihonor.linker.entry.api.stub.ISdkCallBack {

    private final com.hihonor.linker.entry.api.stub.ISdkCallBack callBack;

    public SdkCallBackHw2Honor(com.hihonor.linker.entry.api.stub.ISdkCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Does nothing when the wrapped callback is null, so the arguments are dropped.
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
