package com.hihonor.caas.common;

import android.os.Binder;
import android.os.Bundle;

/**
 * Stand-in for the callback base of the CaaS messaging service (outside program, not built here).
 * The service stand-in ({@link CaasMsgServiceWrapper}) reports each result and incoming event by
 * calling {@link #onResponse} on the callbacks registered with it.
 */
public abstract class CaasMsgCallbackStub extends Binder {
    public abstract void onResponse(int eventType, int resultCode, Bundle params);
}
