// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.TelephonyManagerEx.
package com.hihonor.android.telephony;

import android.telephony.TelephonyManager;

public class TelephonyManagerEx {
    public static boolean isMultiSimEnabled(TelephonyManager tm) {
        return tm != null && tm.getActiveModemCount() > 1;
    }

    public static String getSubscriberId(TelephonyManager tm, int subId) {
        return tm == null ? null : tm.createForSubscriptionId(subId).getSubscriberId();
    }
}
