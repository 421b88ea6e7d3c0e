package app.rcs3;

import android.content.Context;
import android.os.UserHandle;
import android.preference.PreferenceManager;

import app.update.RcsSwitcherSettings;

import com.android.mms.MmsConfig;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;

/**
 * The RCS feature switches the screens ask. Three states stand behind them: whether the device ships
 * RCS (the product and vendor properties), whether the user's RCS switch is on (secure setting
 * "hn_rcs_switcher"), and the RCS account state (1 logged in, 0 not, -1 login forbidden), which the
 * RCS service reports. A feature is on when RCS is on and the product configuration (MmsConfig, key
 * named after the feature) does not turn it off. refreshStatus() reads the device and switch again.
 */
public class FeatureFlags {
    private static final String TAG = "FeatureFlags";

    private static final String KEY_INTRODUCTION_SHOWN = "rcs_introduction_shown";

    /** Account state: logged in to the RCS service. */
    public static final int ACCOUNT_LOGGED_IN = 1;
    /** Account state: not logged in. */
    public static final int ACCOUNT_LOGGED_OUT = 0;
    /** Account state: the network refused the login. */
    public static final int ACCOUNT_FORBIDDEN = -1;

    private static volatile Boolean rcsProduct;
    private static volatile int switchState = -1;
    private static volatile int accountState = ACCOUNT_LOGGED_OUT;

    private FeatureFlags() {
    }

    private static boolean config(String key, boolean defaultValue) {
        return MmsConfig.getBoolean(key, defaultValue);
    }

    /**
     * The device ships RCS: both the product and the vendor property say so.
     */
    public static boolean isRcsSupported() {
        if (rcsProduct == null) {
            rcsProduct = SystemPropertiesEx.getBoolean("msc.config.rcs_product", false)
                    && SystemPropertiesEx.getBoolean("msc.config.rcs_vendor", false);
        }
        return rcsProduct;
    }

    public static boolean isRcsPropConfigOn() {
        return isRcsSupported();
    }

    /**
     * The RCS UP profile: a supported device whose configuration names the UP version.
     */
    public static boolean isRcsUpSupported() {
        return isRcsSupported() && config("rcsUpVersion", false);
    }

    public static boolean isRcsSwitchOn() {
        if (switchState == -1) {
            switchState = RcsSwitcherSettings.getSwitcherState();
        }
        return switchState == 1;
    }

    /**
     * RCS is on: the device ships it, the user is the owner and the switch is on.
     */
    public static boolean isRcsOn() {
        return isRcsSupported() && UserHandle.myUserId() == UserHandle.USER_SYSTEM && isRcsSwitchOn();
    }

    public static boolean isRcsEnabled() {
        return isRcsOn();
    }

    public static boolean isEnabled() {
        return isRcsOn();
    }

    public static boolean isRcsFeatureEnabled() {
        return isRcsOn();
    }

    public static boolean isRcsFeatureOn() {
        return isRcsOn();
    }

    public static boolean isFeatureEnabled() {
        return isRcsOn();
    }

    public static boolean isFeatureDisabled() {
        return !isRcsOn();
    }

    public static boolean isRcsConfigEnabled() {
        return isRcsOn() && MmsConfig.isRcsEnabled();
    }

    public static boolean isRcsAllowed() {
        return isRcsSupported() && !config("rcsRestricted", false);
    }

    /** 1 while messages go over RCS, 0 while they go as SMS/MMS. */
    public static int getRcsMode() {
        return isServiceAvailable() ? 1 : 0;
    }

    public static int getRcsAccountState() {
        return accountState;
    }

    /**
     * Why RCS cannot be reached: 1 the airplane mode is on, 0 anything else.
     */
    public static int getNetworkErrorType() {
        Context context = android.app.ActivityThread.currentApplication();
        if (context == null) {
            return 0;
        }
        return android.provider.Settings.Global.getInt(context.getContentResolver(),
                android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) == 1 ? 1 : 0;
    }

    /** 1 the operator's RCS service (the China profile), 0 the universal one. */
    public static int getRcsServiceType() {
        return isCmccVersion() ? 1 : 0;
    }

    /**
     * RCS can carry messages now: it is on and the account is logged in.
     */
    public static boolean isServiceAvailable() {
        return isRcsOn() && accountState == ACCOUNT_LOGGED_IN;
    }

    public static boolean isFeatureSupported() {
        return isServiceAvailable();
    }

    public static boolean isLoginCheckRequired() {
        return isRcsOn() && accountState != ACCOUNT_LOGGED_IN;
    }

    /** The China profile of RCS. */
    public static boolean isCmccVersion() {
        return isRcsOn() && config("chinaProfile", false);
    }

    public static boolean isOverseasRcs() {
        return isRcsOn() && !config("chinaProfile", false);
    }

    public static boolean isNewRcsStyle() {
        return isRcsOn() && config("advancedMessagingStyle", true);
    }

    public static boolean isAdvancedMessagingEnabled() {
        return isRcsOn() && MmsConfig.isAdvancedMessagingSupported();
    }

    public static boolean isMessagePlusEnabled() {
        return isRcsOn() && config("messagePlus", false);
    }

    // group chat
    public static boolean isGroupChatSupported() {
        return isRcsOn() && MmsConfig.isGroupChatEnabled();
    }

    public static boolean isGroupChatEnabled() {
        return isGroupChatSupported();
    }

    public static boolean isRcsGroupFeatureEnabled() {
        return isGroupChatSupported();
    }

    public static boolean isGroupFeatureEnabled() {
        return isGroupChatSupported();
    }

    /** Group chats can be read but not written while RCS is off. */
    public static boolean isGroupFeatureLocked() {
        return !isRcsOn();
    }

    public static boolean isGroupChatRestricted() {
        return isRcsOn() && config("groupChatRestricted", false);
    }

    public static boolean isServerGroupSupported() {
        return isGroupChatSupported() && config("serverGroup", true);
    }

    public static boolean isServerGroupMode() {
        return isServerGroupSupported() && accountState == ACCOUNT_LOGGED_IN;
    }

    public static boolean isServerSubjectEnabled() {
        return isServerGroupSupported();
    }

    public static boolean isGroupNameCheckEnabled() {
        return isGroupChatSupported() && config("groupNameCheck", true);
    }

    public static boolean isAsyncGroupCreateEnabled() {
        return isGroupChatSupported() && config("asyncGroupCreate", false);
    }

    public static boolean isCustConversationEnabled() {
        return isGroupChatSupported() && config("custConversation", true);
    }

    public static boolean isCustConversationNameEnabled() {
        return isCustConversationEnabled();
    }

    public static boolean isDraftCleanupEnabled() {
        return isGroupChatSupported();
    }

    /** Deleting a group message removes only the local copy. */
    public static boolean isLocalDeleteOnly() {
        return !isServerGroupMode();
    }

    // chatbots
    public static boolean isChatbotEnabled() {
        return isRcsOn() && MmsConfig.isChatbotMode();
    }

    public static boolean isChatbotDisabled() {
        return !isChatbotEnabled();
    }

    public static boolean isMaapEnabled() {
        return isChatbotEnabled();
    }

    public static boolean isChatbotRecommendEnabled() {
        return isChatbotEnabled() && config("chatbotRecommend", true);
    }

    public static boolean isMenuEnabled() {
        return isChatbotEnabled();
    }

    public static boolean isSmsReplySupported() {
        return isChatbotEnabled() && config("chatbotSmsReply", true);
    }

    public static boolean isNotSupportApkTip() {
        return isChatbotEnabled() && config("chatbotApkTip", true);
    }

    // messages and files
    public static boolean isFileTransferEnabled() {
        return isRcsOn() && config("fileTransferEnabled", true);
    }

    /** A received file is shown without checking it is still on storage. */
    public static boolean isFileCheckIgnored() {
        return !isRcsOn();
    }

    public static boolean isDataWarningEnabled() {
        return isFileTransferEnabled() && config("dataWarning", true);
    }

    public static boolean isImageSizeWarningEnabled() {
        return isFileTransferEnabled() && config("imageSizeWarning", true);
    }

    public static boolean isChatFallbackEnabled() {
        return isRcsOn() && config("chatFallback", true);
    }

    public static boolean isForwardSupported() {
        return isRcsOn() && MmsConfig.isRcsForwardEnabled();
    }

    public static boolean isForwardListEnabled() {
        return isRcsOn() && MmsConfig.isRcsMultiForwardEnabled();
    }

    public static boolean isForwardMessageFromDisabled() {
        return !isRcsOn();
    }

    public static boolean isResendSupported() {
        return isRcsOn() && config("rcsResend", true);
    }

    public static boolean isResendWarningEnabled() {
        return isResendSupported() && MmsConfig.isResendPromptEnabled();
    }

    public static boolean isSendFirstEnabled() {
        return isServiceAvailable();
    }

    public static boolean isSendFirstConfigured() {
        return isRcsOn() && config("sendFirst", false);
    }

    public static boolean isMultiSelectEnabled() {
        return isRcsOn();
    }

    public static boolean isMultiSelectSupported() {
        return isRcsOn();
    }

    public static boolean isSelectAllEnabled() {
        return isRcsOn();
    }

    public static boolean isItemLoaderEnabled() {
        return isRcsOn();
    }

    public static boolean isMsgTypeEnabled() {
        return isRcsOn();
    }

    public static boolean isNumberNormalizationEnabled() {
        return isRcsOn();
    }

    public static boolean isCombinedSearchEnabled() {
        return isRcsOn();
    }

    public static boolean isRcsApiWithId() {
        return isRcsOn();
    }

    public static boolean isRcsStateReceiverEnabled() {
        return isRcsOn();
    }

    public static boolean isSimpleHintEnabled() {
        return isRcsOn() && MmsConfig.isSimpleMode();
    }

    public static boolean isCompactMode() {
        return MmsConfig.isSimpleMode();
    }

    public static boolean isPrivacyMode() {
        return isRcsOn() && config("rcsPrivacyMode", false);
    }

    public static boolean isDefaultEnabled() {
        return isRcsSupported();
    }

    public static boolean isRcsLoggingEnabled() {
        return isRcsOn() && CspLog.isLoggable(TAG, android.util.Log.DEBUG);
    }

    public static boolean isLinkerEnabled() {
        return MmsConfig.isA2pEnabled();
    }

    public static boolean isA2pEnabled() {
        return MmsConfig.isA2pEnabled();
    }

    /**
     * The introduction is shown once, after the first RCS login: while RCS is on and it was not
     * shown yet (setIntroductionShown).
     */
    public static boolean isIntroductionEnabled(Context context) {
        return context != null && isRcsOn()
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_INTRODUCTION_SHOWN, false);
    }

    public static void setIntroductionShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_INTRODUCTION_SHOWN, true).apply();
    }

    // state changes

    /** The listener hears when RCS is switched on or off. */
    public static void addListener(CarrierConfigChangeBroadcastReceiver.CarrierConfigListener listener) {
        CarrierConfigChangeBroadcastReceiver.addListener(listener);
    }

    public static void removeListener(CarrierConfigChangeBroadcastReceiver.CarrierConfigListener listener) {
        CarrierConfigChangeBroadcastReceiver.removeListener(listener);
    }

    public static void refreshStatus() {
        boolean wasOn = isRcsOn();
        rcsProduct = null;
        switchState = RcsSwitcherSettings.getSwitcherState();
        CspLog.i(TAG, "refreshStatus switch: " + switchState + ", supported: " + isRcsSupported());
        notifyIfChanged(wasOn);
    }

    public static void updateSwitchState(int state) {
        boolean wasOn = isRcsOn();
        switchState = state;
        if (state != 1) {
            accountState = ACCOUNT_LOGGED_OUT;
        }
        notifyIfChanged(wasOn);
    }

    private static void notifyIfChanged(boolean wasOn) {
        if (wasOn != isRcsOn()) {
            CarrierConfigChangeBroadcastReceiver.setRcsEnabled(true);
        }
    }

    public static void onLoginForbidden() {
        accountState = ACCOUNT_FORBIDDEN;
    }

    public static void setRcsAccountState(int state) {
        accountState = state;
    }
}
