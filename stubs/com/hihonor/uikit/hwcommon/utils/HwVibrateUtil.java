// Stand-in for the vendor UI kit's com.hihonor.uikit.hwcommon.utils.HwVibrateUtil: haptic feedback of
// a view, through the Android haptic feedback of the view.
package com.hihonor.uikit.hwcommon.utils;

import android.os.SystemProperties;
import android.view.HapticFeedbackConstants;
import android.view.View;

public class HwVibrateUtil {
    /** The kind of vibrator motor the device has (empty when it names none). */
    public static String getVibratorNum() {
        return SystemProperties.get("ro.config.vibrator_num", "");
    }

    /** Plays the vendor effect type on the view; types under 100 are clock ticks, the others key presses. */
    public static boolean vibrator(View view, int type, int flags) {
        if (view == null) {
            return false;
        }
        int feedback = type % 100 < 10 && type < 100 ? HapticFeedbackConstants.CLOCK_TICK
                : HapticFeedbackConstants.KEYBOARD_TAP;
        return view.performHapticFeedback(feedback, flags);
    }
}
