// Stand-in for the vendor platform SDK's com.hihonor.android.os.VibratorEx: asks the Android Vibrator
// whether the device can play fine haptic effects.
package com.hihonor.android.os;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Vibrator;

public class VibratorEx {
    /** A vendor haptic effect needs a vibrator with amplitude control. */
    public boolean isSupportHwVibrator(String type) {
        Context context = ActivityThread.currentApplication();
        if (type == null || context == null) {
            return false;
        }
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        return vibrator != null && vibrator.hasVibrator() && vibrator.hasAmplitudeControl();
    }
}
