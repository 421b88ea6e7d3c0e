package com.hihonor.feature;

import android.os.Handler;

import app.rcs.api.RcsReceiverFeature;

/**
 * Empty fallback used when the RCS event register feature cannot be loaded.
 */
public class EventRegisterProtector implements RcsReceiverFeature
{

    /**
     * Registering and unregistering do nothing here, and the handler passed in is never used or
     * kept.
     */
    @Override
    public void registerReceiver(String action, Handler rcsHandler) {

    }

    @Override
    public void unregisterReceiver(String action) {

    }
}
