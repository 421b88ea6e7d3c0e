package com.hihonor.mms.util;

import com.android.mms.MmsConfig;

/**
 * Switches of the messaging configuration.
 */
public final class FeatureSwitches {
    private FeatureSwitches() {
    }

    /**
     * The RCS switches of the configuration.
     */
    public static final class FeatureFlags {
        private FeatureFlags() {
        }

        /** The product keeps RCS from its users (configuration "rcsRestricted"). */
        public static boolean isRestricted() {
            return MmsConfig.getBoolean("rcsRestricted", false);
        }
    }
}
