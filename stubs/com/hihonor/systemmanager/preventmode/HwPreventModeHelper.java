// Stand-in for the vendor system manager's com.hihonor.systemmanager.preventmode.HwPreventModeHelper:
// in prevent (do not disturb) mode, a blacklisted number is kept quiet. Prevent mode is the Android
// Do Not Disturb state of the NotificationManager.
package com.hihonor.systemmanager.preventmode;

import android.app.ActivityThread;
import android.app.NotificationManager;
import android.content.Context;

import com.hihonor.harassmentinterception.service.BlacklistCommonUtils;

public class HwPreventModeHelper {
    public static boolean isBlackListNumInPreventMode(String number) {
        Context context = ActivityThread.currentApplication();
        NotificationManager nm = context == null ? null : context.getSystemService(NotificationManager.class);
        boolean preventMode = nm != null
                && nm.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL;
        return preventMode && BlacklistCommonUtils.isNumberBlocked(number);
    }
}
