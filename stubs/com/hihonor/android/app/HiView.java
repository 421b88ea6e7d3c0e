// Stand-in for the vendor platform SDK's com.hihonor.android.app.HiView: the device's event-statistics
// service, a host service that is not rebuilt here; a reported event goes to the log.
package com.hihonor.android.app;

import android.util.Log;

public class HiView {
    private static final String TAG = "HiView";

    public static void report(HiEvent event) {
        if (event != null) {
            Log.i(TAG, "report " + event);
        }
    }
}
