// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.SubscriptionManagerEx.
package com.hihonor.android.telephony;

import android.telephony.SubscriptionManager;

public class SubscriptionManagerEx {
    public static int getSlotIndex(int subId) {
        return SubscriptionManager.getSlotIndex(subId);
    }

    /** The subscription ids of a slot. */
    public static int[] getSubId(int slotIndex) {
        return SubscriptionManager.getSubId(slotIndex);
    }
}
