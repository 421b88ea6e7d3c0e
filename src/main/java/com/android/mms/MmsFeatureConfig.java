package com.android.mms;

/**
 * The forwarding switches of the messaging configuration.
 */
public class MmsFeatureConfig {
    public static boolean isMultiForwardEnabled() {
        return MmsConfig.isMultiForwardEnabled();
    }
}
