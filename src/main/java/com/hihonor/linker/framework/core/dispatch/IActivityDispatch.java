package com.hihonor.linker.framework.core.dispatch;

import android.content.Intent;

import com.hihonor.linker.framework.core.plugin.IPluinApk;

/**
 * IActivityDispatch
 */
public interface IActivityDispatch {

    /**
     * disPatch
     *
     * @param intent intent to redirect to a stub activity
     * @param mPluinApk plugin apk
     * @return boolean
     */
    boolean disPatch(Intent intent, IPluinApk mPluinApk);
}
