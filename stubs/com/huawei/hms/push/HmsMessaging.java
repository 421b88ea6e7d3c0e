package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

/**
 * Stand-in for the push settings of the phone's mobile services (outside library, not built here):
 * whether push messages are shown.
 */
public final class HmsMessaging {
    private static HmsMessaging instance;

    private boolean pushOn = true;

    private HmsMessaging() {
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public synchronized Task<Void> turnOffPush() {
        pushOn = false;
        return Task.forResult(null);
    }

    public synchronized boolean isPushOn() {
        return pushOn;
    }
}
