// Stand-in for the secure coding library's com.huawei.secure.android.common.intent.SafeBundle: a Bundle
// whose writes never throw, handed on as the Bundle it wraps.
package com.huawei.secure.android.common.intent;

import android.os.Bundle;

public class SafeBundle {
    private final Bundle bundle = new Bundle();

    public SafeBundle putInt(String key, int value) {
        try {
            bundle.putInt(key, value);
        } catch (RuntimeException e) {
            android.util.Log.e("SafeBundle", "putInt failed");
        }
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
