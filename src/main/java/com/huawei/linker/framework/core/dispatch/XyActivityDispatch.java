package com.huawei.linker.framework.core.dispatch;

import android.content.Intent;

import com.huawei.linker.framework.core.plugin.IPluinApk;

/**
 * Starts activities of the remote host proxy package directly under the host context.
 */
public class XyActivityDispatch implements IActivityDispatch {

    private static final String XY_ACTITY = "com.xy.remote.host.proxy";

    @Override
    public boolean disPatch(Intent pluginIntent, IPluinApk pLinker) {
        // An intent without a component is not handled. Only the package is switched to the host; the class name
        // is kept unchanged.
        if (pluginIntent.getComponent() == null) {
            return false;
        }
        String pActivityName = pluginIntent.getComponent().getClassName();
        if (pActivityName != null &&
            pActivityName.startsWith(XY_ACTITY) && pLinker != null) {
            pluginIntent.setClassName(pLinker.getHostContext(), pActivityName);
            return true;
        }
        return false;
    }
}
