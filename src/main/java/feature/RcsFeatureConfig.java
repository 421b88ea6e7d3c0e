package feature;

import app.rcs3.FeatureFlags;

import com.android.mms.MmsConfig;

/**
 * The RCS switches of the group chat screen, as FeatureFlags answers them.
 */
public final class RcsFeatureConfig {
    private RcsFeatureConfig() {
    }

    public static boolean isMultiForwardSupported() {
        return FeatureFlags.isForwardListEnabled();
    }

    public static boolean isGroupChatRestricted() {
        return FeatureFlags.isGroupChatRestricted();
    }

    public static boolean isGroupChatAllowed() {
        return FeatureFlags.isGroupChatSupported();
    }

    /** The product hides the delivery reports of group messages. */
    public static boolean isDeliveryReportHidden() {
        return MmsConfig.getBoolean("rcsDeliveryReportHidden", false);
    }
}
