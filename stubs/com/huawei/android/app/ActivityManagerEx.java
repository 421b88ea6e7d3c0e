// Stand-in for the older vendor platform SDK's com.huawei.android.app.ActivityManagerEx: the user the
// device runs in the foreground, as the platform reports it.
package com.huawei.android.app;

import android.app.ActivityManager;

public class ActivityManagerEx {
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }
}
