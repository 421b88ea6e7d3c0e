package com.huawei.hms.maps;

import android.content.Context;

/**
 * Stand-in for the set-up of the phone's map service (outside library, not built here): the
 * stand-in maps need no set-up beyond knowing it was done.
 */
public final class MapsInitializer {
    private static boolean initialized;

    private MapsInitializer() {
    }

    public static synchronized void initialize(Context context) {
        initialized = context != null;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
