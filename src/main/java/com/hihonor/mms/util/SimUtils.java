package com.hihonor.mms.util;

/**
 * Another name of {@link SubscriptionUtils}.
 */
public final class SimUtils extends SubscriptionUtils {
    private SimUtils() {
    }
}
