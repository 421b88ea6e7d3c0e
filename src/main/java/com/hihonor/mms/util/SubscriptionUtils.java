package com.hihonor.mms.util;

import android.telephony.SubscriptionManager;

/**
 * The subscriptions (SIMs) messages are sent and received on.
 */
public class SubscriptionUtils {
    protected SubscriptionUtils() {
    }

    /** The id names a subscription (it is not the invalid or the default one). */
    public static boolean isValidSubId(int subId) {
        return SubscriptionManager.isValidSubscriptionId(subId)
                && subId != SubscriptionManager.DEFAULT_SUBSCRIPTION_ID;
    }
}
