/*
 * Forwards every dispatch to one held CommonActivityDispatch, so its stub rotation counters and
 * per-activity stub cache persist across calls on this instance.
 */
package com.hihonor.linker.framework.core.dispatch;

import android.content.Intent;

import com.hihonor.linker.framework.core.plugin.IPluinApk;

/**
 * ActivityDispatch
 */
public class ActivityDispatch implements IActivityDispatch {
    private final CommonActivityDispatch commonActivityDispatch = new CommonActivityDispatch();

    @Override
    public boolean disPatch(Intent intent, IPluinApk iPluinApk) {
        return commonActivityDispatch.disPatch(intent, iPluinApk);
    }
}
