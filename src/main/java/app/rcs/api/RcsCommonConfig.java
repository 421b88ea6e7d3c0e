/*
 * Keeps RCS feature switches in static fields behind static getters. isChinaOperator,
 * isRcsSupported, isMultiUserSupported and isPrimaryUser are fixed when the class loads.
 * init(Context) then stores the application context, initializes ConfigReader and reads the switch
 * status, China profile, capability provider, group-chat auth and the version and chatbot flags.
 * The refresh methods, onChatbotStateChanged and setRcsSwitchStatus later replace subsets of these
 * values. refreshGroupChatEnabled also writes a nonempty reply to device-protected preferences,
 * where the next init reads it back.
 */
package app.rcs.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.telephony.SubscriptionManagerEx;

import app.media.LogUtils;
import app.rcs2.RcsServiceCaller;
import rcs.ConfigReader;
import rcs.RcsFeatureEnabler;
import rcs.RcsVersions;
import rcsgroup.GroupStatusUtils;

/**
 * Static cache of RCS switches. Some values are fixed at class load; the rest change only through
 * init and the refresh methods.
 */
public class RcsCommonConfig {
    /**
     * Defaults for when ConfigReader holds no value; 0 makes isCapabilityProviderOn and
     * isChinaProfile false, since both test for exactly 1.
     */
    private static final int DEFAULT_CAPABILITY_PROVIDER_STATE = 0;
    private static final int DEFAULT_CHINA_PROFILE_STATE = 0;

    /**
     * True only when both system properties equal the given strings; it is declared above
     * isRcsSupported because that initializer reads it, and when true both isRcsSupported and
     * isRcsAvailable are false.
     */
    private static final boolean isChinaOperator = "07".equals(SystemPropertiesEx.get("msc.config.opta")) && "840".equals(SystemPropertiesEx.get("msc.config.optb"));
    /**
     * Also fixed at load. Neither init nor refreshRcsConfig ever recomputes it.
     */
    private static final boolean isRcsSupported = !isChinaOperator && RcsFeatureEnabler.getInstance().isRcsProductAndVendorEnabled();

    /**
     * Stays false until init runs; isRcsFeatureEnabled ORs it with isRcsSupported, so it can turn
     * RCS on where the product flag alone would not.
     */
    private static boolean isRcsWholeOn = false;

    /**
     * These are read before ConfigReader.init has run, so init reads them again after it.
     */
    private static int chinaProfile = ConfigReader.getInt("china_profile", 0);
    private static int rcsCapabilityProvider = ConfigReader.getInt("rcs_capability_provider", 0);
    /**
     * setRcsSwitchStatus can overwrite this directly; the next init, refreshRcsConfig or
     * refreshRcsSwitchStatus replaces it with ConfigReader's value again.
     */
    private static int rcsSwitchStatus = ConfigReader.getRcsSwitchStatus();
    /**
     * Derived from the group-chat auth string: any nonempty value other than "0" gives true, so
     * "1" gives true, while "0" and "" give false.
     */
    private static boolean isGroupChatEnabled = false;

    /**
     * Needs an HN RCS version of at least two and no China profile; for example, chinaProfile 1
     * forces it false whatever the version.
     */
    private static boolean isUpVersion = false;
    private static boolean isChatbotSupported = false;
    /**
     * Recomputed from the same three checks by init, refreshRcsConfig and resetMaapCache.
     */
    private static boolean isMaapVersion = false;
    private static final String CONFIG_CHINA_PROFILE = "china_profile";
    private static final String CONFIG_CAPABILITY_PROVIDER = "rcs_capability_provider";
    private static final String RCS_MDM_PACKAGE_PERMISSION = "com.android.rcssettingon";
    private static final String RCS_SERVICE_APP_PACKAGE_NAME = "com.hihonor.rcsserviceapplication";
    private static final String RCS_SETUP_PKGNAME = "com.hihonor.mms";
    /**
     * The preferences file and the key share the same name; loadGroupChatAuth and
     * saveGroupChatAuth both open this one file in device-protected storage.
     */
    private static final String GROUP_CHAT_AUTH_DIR = "group_chat_auth";
    private static final String GROUP_CHAT_AUTH_KEY = "group_chat_auth";

    private static final boolean isPrimaryUser;
    private static final boolean isMultiUserSupported = UserManager.supportsMultipleUsers();
    private static String groupChatAuth;

    static {
        // Static initializers run in text order, so isMultiUserSupported is already set here.
        // Without multi-user support every process counts as primary; otherwise only user id 0
        // does, so a process running as user 10 gets false and isRcsFeatureEnabled returns false.
        isPrimaryUser = !isMultiUserSupported || UserHandleEx.getUserId(Process.myUid()) == 0;
    }

    public static void init(Context context) {
        // Must come before updateGroupChatAuthState, because loadGroupChatAuth returns "" while
        // appContext is null; a null argument leaves any earlier appContext in place.
        setAppContext(context);
        // ConfigReader must be initialized before the reads below take the place of the values
        // read at class load.
        ConfigReader.init(context);

        // This check takes its context from AppContextHolder, not from the argument, so that
        // holder must be set first or the result is false.
        isRcsWholeOn = isRcsWholeSettingOn();
        rcsSwitchStatus = ConfigReader.getRcsSwitchStatus();
        // Read before isUpVersion, which depends on isChinaProfile.
        chinaProfile = ConfigReader.getInt(CONFIG_CHINA_PROFILE, DEFAULT_CHINA_PROFILE_STATE);
        // Only reads the stored preference here; querying the RCS service for the value happens in
        // refreshGroupChatEnabled.
        updateGroupChatAuthState();
        isUpVersion = RcsVersions.isHnRcsVersionAtLeastTwo() && !isChinaProfile();
        isMaapVersion = RcsVersions.isRcsVersionSupported() && RcsFeatureEnabler.getInstance().isChatbotUpdateResult() && RcsServiceCaller.getInstance().isChatbotSupported();
        isChatbotSupported = RcsServiceCaller.getInstance().isSeamlessMessagingUx();
        rcsCapabilityProvider = ConfigReader.getInt(CONFIG_CAPABILITY_PROVIDER, 0);
        LogUtils.logInfo("RcsFeature: RcsCommonConfig", "in init(), sIsCMCC = " + chinaProfile
                + ", sRcsSwitchStatus = " + rcsSwitchStatus + ", IS_RCS_WHOLE_ON = " + isRcsWholeOn
                + ", sIsMaapVersion = " + isMaapVersion + ", isTpUpdate = " + RcsFeatureEnabler.getInstance().isChatbotUpdateResult());
    }

    /**
     * Returns true when the package manager finds the package, and false on a null context, an
     * empty name or NameNotFoundException; the GET_ACTIVITIES flag does not change that outcome.
     */
    private static boolean checkApkExist(Context context, String packageName) { // 确认context/packageName非空
        if (context == null) {
            LogUtils.logWarn("RcsFeature: RcsCommonConfig", "checkApkExist, context is null");
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.logWarn("RcsFeature: RcsCommonConfig", "checkApkExist, packageName is empty");
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares the signing of RCS_SETUP_PKGNAME with pkgName; only SIGNATURE_MATCH counts, so any
     * other result, including an unknown package, gives false.
     */
    private static boolean checkSignaturesMatch(Context context, String pkgName) {
        if (context == null) {
            LogUtils.logWarn("RcsFeature: RcsCommonConfig", "checkSignatures, context is null");
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return pm.checkSignatures(RCS_SETUP_PKGNAME, pkgName) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Returns "" when init has not stored a context or when the key is absent, so the caller's
     * isEmpty check treats both cases as no stored value.
     */
    private static String loadGroupChatAuth() {
        Context context = appContext;
        if (context == null) {
            return "";
        }
        // Device-protected storage is available before the user first unlocks the device, so the
        // value can be read early in boot.
        SharedPreferences sp = context.createDeviceProtectedStorageContext()
                .getSharedPreferences(GROUP_CHAT_AUTH_DIR, Context.MODE_PRIVATE);
        return sp.getString(GROUP_CHAT_AUTH_KEY, "");
    }

    public static int getRcsSwitchStatus() {
        return rcsSwitchStatus;
    }

    /**
     * Returns the slot index when it is 0 or 1, and otherwise returns the subId unchanged. For
     * example, a subId on slot 1 gives 1, while a subId whose slot lookup gives a negative index
     * comes back as the subId itself.
     */
    public static int getNormalizedSlot(int subId) {
        int phoneId = SubscriptionManagerEx.getSlotIndex(subId);
        if (phoneId == 0 || phoneId == 1) {
            return phoneId;
        }
        return subId;
    }

    /**
     * Only the exact value 1 counts; 0, 2 or any other value gives false.
     */
    public static boolean isCapabilityProviderOn() {
        return rcsCapabilityProvider == 1;
    }

    private static void updateGroupChatAuthState() {
        groupChatAuth = loadGroupChatAuth();
        LogUtils.logInfoFormat("RcsFeature: RcsCommonConfig", "groupChatAuth in sp: %{public}s", groupChatAuth);
        // A stored "0" disables group chat and any other nonempty value enables it; an empty
        // value, meaning none stored, also disables it.
        if (!groupChatAuth.isEmpty()) {
            isGroupChatEnabled = !"0".equals(groupChatAuth);
        } else {
            isGroupChatEnabled = false;
        }
    }

    public static boolean isChinaProfile() {
        return chinaProfile == 1;
    }

    public static boolean isGroupChatEnabled() {
        return isGroupChatEnabled;
    }

    public static boolean isMaapVersion() {
        return isMaapVersion;
    }

    /**
     * Unlike most getters here, this one queries RcsFeatureEnabler on every call instead of using
     * a cached field.
     */
    public static boolean isRcsAvailable() {
        return !isChinaOperator && RcsFeatureEnabler.getInstance().isRcsEnabled()
                && !RcsFeatureEnabler.getInstance().isVolteUceEnabled();
    }

    public static boolean isRcsFeatureEnabled() {
        // For example, if isRcsSupported is false but isRcsWholeOn is true, a primary user gets
        // true and any other user gets false.
        return (isRcsSupported || isRcsWholeOn) && isPrimaryUser;
    }

    private static boolean isRcsWholeSettingOn() {
        // The checks short-circuit in order. A null holder context fails the first check, so
        // getContentResolver is never called on null, and the settings value matters only when
        // both packages exist and the signatures match.
        return checkApkExist(AppContextHolder.getContext(), RCS_MDM_PACKAGE_PERMISSION)
                && checkSignaturesMatch(AppContextHolder.getContext(), RCS_MDM_PACKAGE_PERMISSION)
                && checkApkExist(AppContextHolder.getContext(), RCS_SERVICE_APP_PACKAGE_NAME)
                && (Settings.System.getInt(AppContextHolder.getContext().getContentResolver(), "rcs_whole_on", 0) == 1);
    }

    public static boolean isChatbotSupported() {
        return isChatbotSupported;
    }

    public static boolean isUpVersion() {
        return isUpVersion;
    }

    /**
     * Only state 1 has any effect, and other states keep the cached values; isUpVersion is not
     * recomputed here.
     */
    public static void onChatbotStateChanged(int state) {
        if (state == 1) {
            isChatbotSupported = RcsServiceCaller.getInstance().isSeamlessMessagingUx();
            resetMaapCache();
        }
    }

    /**
     * Rereads chinaProfile before isUpVersion, which depends on it. isRcsWholeOn and appContext
     * stay as init set them.
     */
    public static void refreshRcsConfig() {
        chinaProfile = ConfigReader.getInt(CONFIG_CHINA_PROFILE, DEFAULT_CHINA_PROFILE_STATE);
        rcsCapabilityProvider = ConfigReader.getInt(CONFIG_CAPABILITY_PROVIDER, DEFAULT_CAPABILITY_PROVIDER_STATE);
        rcsSwitchStatus = ConfigReader.getRcsSwitchStatus();
        // This queries the RCS service and may persist the reply, so it costs more than the plain
        // ConfigReader reads around it.
        refreshGroupChatEnabled();
        isUpVersion = RcsVersions.isHnRcsVersionAtLeastTwo() && !isChinaProfile();
        isMaapVersion = RcsVersions.isRcsVersionSupported() && RcsFeatureEnabler.getInstance().isChatbotUpdateResult()
                && RcsServiceCaller.getInstance().isChatbotSupported();
        isChatbotSupported = RcsServiceCaller.getInstance().isSeamlessMessagingUx();
        LogUtils.logInfo("RcsFeature: RcsCommonConfig", "in reSetRcsValue(), sIsCMCC = " + chinaProfile
                + ", sRcsSwitchStatus = " + rcsSwitchStatus + ", sIsMaapVersion = " + isMaapVersion
                + ", upVersion = " + RcsVersions.getHnRcsVersion() + ", chatbotVer = " + RcsVersions.getChatbotVersion()
                + ", supportChatbot = " + RcsServiceCaller.getInstance().isChatbotSupported());
    }

    public static void refreshCapabilityProvider() {
        rcsCapabilityProvider = ConfigReader.getInt(CONFIG_CAPABILITY_PROVIDER, DEFAULT_CAPABILITY_PROVIDER_STATE);
    }

    /**
     * Recomputes only isMaapVersion; the isUpVersion it logs is the cached value from the last
     * init or refreshRcsConfig.
     */
    public static void resetMaapCache() {
        isMaapVersion = RcsVersions.isRcsVersionSupported() && RcsFeatureEnabler.getInstance().isChatbotUpdateResult()
                && RcsServiceCaller.getInstance().isChatbotSupported();
        LogUtils.logInfo("RcsFeature: RcsCommonConfig",
                "reset cache value sIsUpVersion=" + isUpVersion + ",sIsMaapVersion=" + isMaapVersion);
    }

    public static void refreshRcsSwitchStatus() {
        rcsSwitchStatus = ConfigReader.getRcsSwitchStatus();
    }

    private static void saveGroupChatAuth(String auth) {
        // Skips the write when the value equals the cached one, so the same reply arriving again
        // does not touch storage.
        if (TextUtils.equals(auth, groupChatAuth)) {
            return;
        }
        Context context = appContext;
        // With no context nothing is stored, but refreshGroupChatEnabled still updates the cache,
        // so the value holds only until the next init reloads from preferences.
        if (context == null) {
            return;
        }
        LogUtils.logInfoFormat("RcsFeature: RcsCommonConfig", "saveGroupChatAuth: %{public}s", auth);
        SharedPreferences sp = context.createDeviceProtectedStorageContext()
                .getSharedPreferences(GROUP_CHAT_AUTH_DIR, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(GROUP_CHAT_AUTH_KEY, auth);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Set only through setAppContext from init. It holds the application context rather than the
     * one passed in, so an Activity passed to init is not kept alive by it.
     */
    private static Context appContext;
    private static void setAppContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void refreshGroupChatEnabled() {
        String result = RcsServiceCaller.getInstance().getXmlValueByName("IS_GROUP_CHAT_ENABLE");
        LogUtils.logInfoFormat("RcsFeature: RcsCommonConfig", "isGroupChatEnable: %{public}s", result);
        // A null or empty reply disables group chat but leaves the stored and cached value
        // untouched, so the next init restores it.
        if (!TextUtils.isEmpty(result)) {
            // Must run before groupChatAuth is reassigned, because saveGroupChatAuth compares
            // against the old cached value; assigning first would make that check always skip the
            // write. For example, a reply of "0" is saved and disables group chat, and "1" is
            // saved and enables it.
            saveGroupChatAuth(result);
            groupChatAuth = result;
            isGroupChatEnabled = !"0".equals(result);
        } else {
            isGroupChatEnabled = false;
        }
    }
    /**
     * The value lasts only until the next init, refreshRcsConfig or refreshRcsSwitchStatus reads
     * ConfigReader again.
     */
    public static void setRcsSwitchStatus(int rcsSwitchStatus) {
        RcsCommonConfig.rcsSwitchStatus = rcsSwitchStatus;
    }

    /**
     * CaaS mode: the capability provider is 1, the CAAS VoIP service instead of the RCS service.
     */
    public static boolean isCassMode() {
        return isCapabilityProviderOn();
    }

    /**
     * The China profile has fixed limits (as for the input size), so the file size limit does not
     * come from the RCS service.
     */
    public static boolean isFixedMaxFileSize() {
        return isChinaProfile();
    }

    public static boolean isMultiUserSupported() {
        return isMultiUserSupported;
    }

    public static boolean isInvalidStatus(int groupStatus) {
        return GroupStatusUtils.isInvalidStatus(groupStatus);
    }

    /**
     * Gives the same result as isInvalidStatus for every input.
     */
    public static boolean isInvalidGroupStatus(int groupStatus) {
        return GroupStatusUtils.isInvalidStatus(groupStatus);
    }

    /**
     * The negation of the two methods above for the same status.
     */
    public static boolean isStatusAllowed(int groupStatus) {
        return !GroupStatusUtils.isInvalidStatus(groupStatus);
    }
}
