/*
 * Builds a new ISdkDoAction on each create() call, choosing HonorDortaViaSdkDoAction or
 * HwSdkDoActionProxy by DortaViaSwitcher.isHihonorDortaVia().
 */
package com.dortavia.proxy;

import com.hihonor.linker.entry.api.stub.ISdkDoAction;
import com.dortavia.proxy.honor.HonorDortaViaSdkDoAction;
import com.dortavia.proxy.hw.HwSdkDoActionProxy;
import com.dortavia.util.DortaViaSwitcher;

public final class SdkDoActionProxy {
    public static ISdkDoAction create() {
        return DortaViaSwitcher.isHihonorDortaVia() ? new HonorDortaViaSdkDoAction() : new HwSdkDoActionProxy();
    }
}
