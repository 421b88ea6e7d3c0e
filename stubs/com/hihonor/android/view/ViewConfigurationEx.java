// Stand-in for the vendor platform SDK's com.hihonor.android.view.ViewConfigurationEx.
package com.hihonor.android.view;

import android.view.ViewConfiguration;

public class ViewConfigurationEx {
    public static int getDoubleTapMinTime() {
        return ViewConfiguration.getDoubleTapMinTime();
    }
}
