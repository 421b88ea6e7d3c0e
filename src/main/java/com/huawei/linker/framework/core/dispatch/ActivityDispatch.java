/*
 * Rewrites a plugin activity intent to target a host activity. It tries XyActivityDispatch first
 * and uses CommonActivityDispatch only when the first declines, returning true if either rewrote
 * the intent.
 */
package com.huawei.linker.framework.core.dispatch;

import android.content.Intent;

import com.huawei.linker.framework.core.plugin.IPluinApk;

public class ActivityDispatch implements IActivityDispatch {

    private final XyActivityDispatch xyActivityDispatch = new XyActivityDispatch();
    private final CommonActivityDispatch commonActivityDispatch = new CommonActivityDispatch();

    @Override
    public boolean disPatch(Intent pluginIntent, IPluinApk pLinker) {
        if (xyActivityDispatch.disPatch(pluginIntent, pLinker)) {
            return true;
        }
        return commonActivityDispatch.disPatch(pluginIntent,pLinker);
    }
}
