// Stand-in for the vendor platform SDK's com.hihonor.android.app.HwMultiWindowEx: whether the app runs
// in a multi-window mode, from the windowing mode of the application's configuration.
package com.hihonor.android.app;

import android.app.ActivityThread;
import android.app.Application;
import android.app.WindowConfiguration;

public class HwMultiWindowEx {
    public static boolean isInMultiWindowMode() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return false;
        }
        int mode = app.getResources().getConfiguration().windowConfiguration.getWindowingMode();
        return WindowConfiguration.inMultiWindowMode(mode);
    }
}
