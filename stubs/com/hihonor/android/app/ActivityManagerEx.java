// Stand-in for the vendor platform SDK's com.hihonor.android.app.ActivityManagerEx.
package com.hihonor.android.app;

import android.app.ActivityManager;

public class ActivityManagerEx {
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }
}
