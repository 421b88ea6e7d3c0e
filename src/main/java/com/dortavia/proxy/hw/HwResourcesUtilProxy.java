package com.dortavia.proxy.hw;

import com.hihonor.linker.entry.api.stub.IResourcesUtil;

/**
 * Wraps a com.hihonor IResourcesUtil as the com.huawei interface, the reverse direction of the
 * other proxies. It yields 0 when nothing is wrapped.
 */
public class HwResourcesUtilProxy implements IResourcesUtil {
    private final com.hihonor.linker.entry.api.stub.IResourcesUtil util;

    public HwResourcesUtilProxy(com.hihonor.linker.entry.api.stub.IResourcesUtil util) {
        this.util = util;
    }

    @Override
    public int getResourceId(int resourceKey) {
        if (util != null) {
            return util.getResourceId( resourceKey );
        }
        return 0;
    }
}
