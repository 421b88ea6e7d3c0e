package com.android.mms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messaging configuration: the values of res/xml/mms_config.xml (bool, int and string entries
 * by name), the values changed at run time (kept in the "mms_config" preferences), the screen the
 * app runs on and the SIM cards in use.
 */
public class MmsConfig {
    private static final String TAG = "MmsConfig";
    private static final String PREFS_NAME = "mms_config";
    private static final String KEY_DEFAULT_RINGTONE = "message";
    /** The keys of the SIM cards' message ringtones in the app's settings, where the channels read them. */
    private static final String KEY_SLOT1_RINGTONE = "pref_key_ringtone";
    private static final String KEY_SLOT2_RINGTONE = "pref_key_ringtone_sub2";
    private static final int TABLET_MIN_WIDTH_DP = 600;
    private static final float LARGE_FONT_SCALE = 1.3f;
    private static final float HUGE_FONT_SCALE = 1.75f;

    private static final Map<String, Object> CONFIG = new HashMap<>();
    private static final MmsConfig INSTANCE = new MmsConfig();
    private static Context sContext;
    private static volatile boolean sInitialized = false;
    private static int sCurrentSlot = 0;
    private static int sSingleCardSubId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    private static int sActiveSimCount = 0;

    /** Avatars shown beside messages. */
    public static boolean isEnabled = true;
    public static boolean isContactPhotoSupported = true;
    public static boolean showContactAvatar = true;

    public static MmsConfig getInstance() {
        return INSTANCE;
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        loadConfig(sContext);
        updateSimState(sContext);
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Reads the configuration file again, and the values changed at run time on top of it.
     */
    public static synchronized void refreshConfig() {
        if (sContext != null) {
            loadConfig(sContext);
        }
    }

    private static void loadConfig(Context context) {
        Map<String, Object> values = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.mms_config)) {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getAttributeValue(null, "name") != null) {
                    String tag = parser.getName();
                    String name = parser.getAttributeValue(null, "name");
                    String text = parser.nextText();
                    if ("bool".equals(tag)) {
                        values.put(name, Boolean.parseBoolean(text.trim()));
                    } else if ("int".equals(tag)) {
                        values.put(name, Integer.parseInt(text.trim()));
                    } else {
                        values.put(name, text);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            CspLog.e(TAG, "loadConfig failed", e);
        }
        synchronized (CONFIG) {
            CONFIG.clear();
            CONFIG.putAll(values);
            for (Map.Entry<String, ?> entry : getPrefs(context).getAll().entrySet()) {
                CONFIG.put(entry.getKey(), entry.getValue());
            }
        }
        isEnabled = getBoolean("avatarEnabled", isEnabled);
        isContactPhotoSupported = getBoolean("contactPhotoSupported", isContactPhotoSupported);
        showContactAvatar = getBoolean("showContactAvatar", showContactAvatar);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Keeps a value changed at run time, across restarts too. */
    private static void putValue(Context context, String key, Object value) {
        synchronized (CONFIG) {
            CONFIG.put(key, value);
        }
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        synchronized (CONFIG) {
            Object value = CONFIG.get(key);
            return value instanceof Boolean ? (Boolean) value : defaultValue;
        }
    }

    static int getInt(String key, int defaultValue) {
        synchronized (CONFIG) {
            Object value = CONFIG.get(key);
            return value instanceof Integer ? (Integer) value : defaultValue;
        }
    }

    static String getString(String key, String defaultValue) {
        synchronized (CONFIG) {
            Object value = CONFIG.get(key);
            return value instanceof String ? (String) value : defaultValue;
        }
    }

    /**
     * A configuration string: one set at run time (such as the message ringtone), else the file's.
     */
    public static String getConfigString(Context context, String key) {
        if (context != null) {
            String value = getPrefs(context).getString(key, null);
            if (value != null) {
                return value;
            }
        }
        return getString(key, null);
    }

    /** Whether a setting's key names the feature; keys compare without regard to case. */
    public static boolean matchesConfigKey(String featureKey, String key) {
        return featureKey != null && featureKey.equalsIgnoreCase(key);
    }

    // ---- Message limits ----

    public static int getMaxMessageSize() {
        return getInt("maxMessageSize", 300 * 1024);
    }

    public static int getMaxTextLength() {
        return getInt("maxTextLength", -1);
    }

    public int getMaxLengthOfRecipientNumber() {
        return getInt("maxLengthOfRecipientNumber", 40);
    }

    public static int getMaxSelectCount() {
        return getInt("maxSelectCount", 100);
    }

    public static int getMaxForwardCount() {
        return getInt("maxForwardCount", 100);
    }

    public static String getDeviceMode() {
        return getString("deviceMode", "normal");
    }

    public static String getDefaultSignature() {
        return getString("defaultSignature", "");
    }

    public static String getRemoteDiagnosisTemplate() {
        return getString("remoteDiagnosisTemplate", "");
    }

    // ---- Features of the configuration file ----

    public static boolean isMmsEnabled() {
        return getBoolean("enableMMS", true);
    }

    public static boolean isMediaEnabled() {
        return getBoolean("enableMedia", true);
    }

    public static boolean isSmsOnlyMode() {
        return getBoolean("smsOnlyMode", false);
    }

    public static boolean isMmsReadReportSupported() {
        return getBoolean("enableMMSReadReports", true);
    }

    public static boolean getDefaultAutoReplyReadReport() {
        return getBoolean("defaultAutoReplyReadReport", false);
    }

    public static boolean isMmsAutoRetrievalSupported() {
        return getBoolean("mmsAutoRetrievalSupported", true);
    }

    public static boolean getGroupMmsEnabled() {
        return getBoolean("enableGroupMms", true);
    }

    public static boolean isResetPinupAndSignature() {
        return getBoolean("resetPinupAndSignature", false);
    }

    public static boolean isRecycleBinEnabled() {
        return getBoolean("recycleBinEnabled", true);
    }

    public static boolean isPrivacyModeSupported() {
        return getBoolean("privacyModeSupported", true);
    }

    public static boolean isStorageLimitsCheckEnabled() {
        return getBoolean("storageLimitsCheckEnabled", true);
    }

    public static boolean isForwardSupported() {
        return getBoolean("forwardSupported", true);
    }

    public static boolean isMultiForwardEnabled() {
        return getBoolean("multiForwardEnabled", true);
    }

    public static boolean isForwardSelectorEnabled() {
        return getBoolean("forwardSelectorEnabled", true);
    }

    public static boolean isForwardToNumberEnabled() {
        return getBoolean("forwardToNumberEnabled", true);
    }

    public static boolean isRcsEnabled() {
        return getBoolean("rcsEnabled", false);
    }

    public static boolean isHnRcsEnabled() {
        return getBoolean("hnRcsEnabled", false);
    }

    public static boolean isRcsSendEnabled() {
        return getBoolean("rcsSendEnabled", true);
    }

    public static boolean isRcsForwardEnabled() {
        return getBoolean("rcsForwardEnabled", true);
    }

    public static boolean isRcsMultiForwardEnabled() {
        return getBoolean("rcsMultiForwardEnabled", true);
    }

    public static boolean isImCapabilityCheckEnabled() {
        return getBoolean("imCapabilityCheckEnabled", true);
    }

    public static boolean isGroupChatEnabled() {
        return getBoolean("groupChatEnabled", true);
    }

    public static boolean isRcsTitleCustomized() {
        return getBoolean("rcsTitleCustomized", false);
    }

    public static boolean isAdvancedMessagingSupported() {
        return getBoolean("advancedMessagingSupported", false);
    }

    public static boolean isChatbotMode() {
        return getBoolean("chatbotMode", false);
    }

    public static boolean isFileTransferEnabled(Context context) {
        return getBoolean("fileTransferEnabled", false);
    }

    public static boolean isFullScreenEditSupported(Context context) {
        return getBoolean("fullScreenEditSupported", true);
    }

    public static boolean isResendPromptEnabled() {
        return getBoolean("resendPromptEnabled", true);
    }

    public static boolean isPersonInfoEnabled() {
        return getBoolean("personInfoEnabled", false);
    }

    public static boolean isUseSentDate() {
        return getBoolean("useSentDate", false);
    }

    public static boolean isShowMmsLabel() {
        return getBoolean("showMmsLabel", true);
    }

    public static boolean isEnhanceUnsupported() {
        return getBoolean("enhanceUnsupported", false);
    }

    public static boolean isFunctionTipsSupported() {
        return getBoolean("functionTipsSupported", true);
    }

    public static boolean isSearchTipEnabled() {
        return getBoolean("searchTipEnabled", false);
    }

    public static boolean isPreInflateEnabled() {
        return getBoolean("preInflateEnabled", false);
    }

    public static boolean isOverflowMenuOnly() {
        return getBoolean("overflowMenuOnly", false);
    }

    public static boolean isSafetySmsSupported() {
        return getBoolean("safetySmsSupported", true);
    }

    public static boolean isSmartArchiveSupported() {
        return getBoolean("smartArchiveSupported", true);
    }

    public static boolean isSmartArchiveHidden() {
        return getBoolean("smartArchiveHidden", false);
    }

    public static boolean isSmartEnhanceRestricted() {
        return getBoolean("smartEnhanceRestricted", false);
    }

    /** Whether the number's home location is looked up; never for e-mail addresses. */
    public static boolean isNumberLocationEnabled(String address) {
        return getBoolean("numberLocationEnabled", true) && !TextUtils.isEmpty(address)
                && !address.contains("@");
    }

    public static boolean isPerSubscriptionEnabled() {
        return getBoolean("perSubscriptionEnabled", true);
    }

    public static boolean shouldShowPromoBar() {
        return getBoolean("showPromoBar", false);
    }

    public static boolean shouldLockPortrait() {
        return getBoolean("lockPortrait", false) && !isTabletMode();
    }

    // ---- The smart message assistant (A2P, DortaVia) ----

    public static boolean isDortaViaSupported() {
        return getBoolean("dortaViaSupported", true);
    }

    public static boolean isSupportDortaVia() {
        return isDortaViaSupported();
    }

    public static boolean isDortaViaEnabled() {
        return isDortaViaSupported() && getBoolean("dortaViaEnabled", true);
    }

    public static void setDortaViaEnabled(boolean enabled) {
        putValue(sContext, "dortaViaEnabled", enabled);
    }

    public static boolean isDortaViaDisabled() {
        return !isDortaViaEnabled();
    }

    public static boolean isDortaViaRestricted() {
        return getBoolean("dortaViaRestricted", false);
    }

    public static boolean isDortaViaPageBlocked() {
        return getBoolean("dortaViaPageBlocked", false);
    }

    public static boolean isSimpleMode() {
        return getBoolean("simpleMode", false);
    }

    public static void setSimpleModeEnabled(boolean enabled) {
        putValue(sContext, "simpleMode", enabled);
    }

    public static boolean isA2pEnabled() {
        return getBoolean("a2pEnabled", true);
    }

    public static boolean isA2pHidden() {
        return getBoolean("a2pHidden", false);
    }

    public static boolean isLinkerSmsClosed() {
        return getBoolean("linkerSmsClosed", false);
    }

    public static boolean isPluginInitNeeded() {
        return getBoolean("pluginInitNeeded", true);
    }

    // ---- The screen ----

    private static Configuration getConfiguration() {
        return sContext != null ? sContext.getResources().getConfiguration()
                : android.content.res.Resources.getSystem().getConfiguration();
    }

    public static boolean isTablet() {
        return getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean isTabletMode() {
        return isTablet();
    }

    public static boolean isPad() {
        return isTablet();
    }

    public static boolean isTabletLayout() {
        return isTablet();
    }

    public static boolean isLargeScreenDevice() {
        return isTablet() || isFoldable();
    }

    /** 1 when the screen is wider than high, else 0. */
    public static int getTabletMode() {
        return getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    public static boolean isDualPaneEnabled() {
        return isTablet() && getBoolean("dualPaneEnabled", true);
    }

    public static boolean isFoldable() {
        return getBoolean("foldable", false);
    }

    public static boolean isFoldableScreen() {
        return isFoldable();
    }

    public static boolean isFoldableDevice() {
        return isFoldable();
    }

    public static boolean isInwardFoldDevice() {
        return isFoldable() && getBoolean("inwardFold", true);
    }

    /** 1 when a foldable screen is unfolded, 2 when folded, 0 for other screens. */
    public static int getFoldState() {
        if (!isFoldable()) {
            return 0;
        }
        return isTablet() ? 1 : 2;
    }

    public static boolean isNotchHidden() {
        return getBoolean("notchHidden", false);
    }

    public static boolean isNotchAllowed() {
        return getBoolean("notchAllowed", false);
    }

    public static boolean isCutoutScreen() {
        return isNotchAllowed();
    }

    public static boolean isDiggingSupported() {
        return getBoolean("diggingSupported", false);
    }

    public static boolean isCutoutAdaptEnabled() {
        return isCutoutScreen() && getBoolean("cutoutAdaptEnabled", true);
    }

    public static boolean isAdaptiveLayoutEnabled() {
        return getBoolean("adaptiveLayoutEnabled", true);
    }

    public static boolean isEmojiPaddingEnabled() {
        return getBoolean("emojiPaddingEnabled", false);
    }

    public static boolean isPaddingAdaptEnabled() {
        return getBoolean("paddingAdaptEnabled", false);
    }

    public static boolean isPaddingAdjustEnabled() {
        return getBoolean("paddingAdjustEnabled", false);
    }

    public static boolean isScaleSupported() {
        return getBoolean("scaleSupported", true);
    }

    public static boolean isSupportColumnSystem() {
        return getBoolean("columnSystemSupported", true);
    }

    public static boolean isTabletAlphaIndexEnabled() {
        return isTablet() && getBoolean("tabletAlphaIndexEnabled", true);
    }

    public static boolean isStatusBarShownInLandscape() {
        return getBoolean("statusBarShownInLandscape", false);
    }

    public static boolean isSplitScreenSupported() {
        return getBoolean("splitScreenSupported", true);
    }

    /** 1 when the app shares the screen with another one, else 0. */
    public static int getSplitScreenMode() {
        Activity activity = MmsApp.getAvailableActivity();
        return activity != null && activity.isInMultiWindowMode() ? 1 : 0;
    }

    public static boolean isInSplitMode(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }

    public static boolean isInMagicWindow(Activity activity) {
        return activity != null && activity.isInMultiWindowMode() && isTablet();
    }

    public static boolean isLargeFontScale(float fontScale) {
        return fontScale >= LARGE_FONT_SCALE;
    }

    public static boolean isLargeFont() {
        return isLargeFontScale(getConfiguration().fontScale);
    }

    public static boolean isHugeFont() {
        return getConfiguration().fontScale >= HUGE_FONT_SCALE;
    }

    // ---- The phone ----

    public static boolean isVoiceCapable() {
        TelephonyManager tm = sContext == null ? null : sContext.getSystemService(TelephonyManager.class);
        return tm != null && tm.isVoiceCapable();
    }

    public static boolean isSmsCapable(Context context) {
        TelephonyManager tm = context == null ? null : context.getSystemService(TelephonyManager.class);
        return tm != null && tm.isSmsCapable();
    }

    public static boolean isDefaultSmsApp(Context context) {
        return context != null
                && context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /** Whose conversations are shown: 1 in a work profile, else 0 (the owner's). */
    public static int getCurrentSubId() {
        return AfwHelper.getAfwModeSub();
    }

    /** Keeps the SIM slot that the user chose to send from. */
    public static void setCurrentSlot(int slot) {
        sCurrentSlot = slot;
    }

    public static boolean isFixedSlotMode() {
        return getBoolean("fixedSlotMode", false);
    }

    public static boolean isFixedSlotSwitchAllowed() {
        return getBoolean("fixedSlotSwitchAllowed", true);
    }

    public static int getFixedSlot() {
        return getInt("fixedSlot", 0);
    }

    public static boolean useConfiguredCallSlot() {
        return getBoolean("useConfiguredCallSlot", false);
    }

    public static boolean skipConfiguredCallSlot() {
        return sActiveSimCount < 2;
    }

    public static int getConfiguredCallSlot() {
        return getInt("configuredCallSlot", 0);
    }

    /**
     * Counts the SIM cards in use; with exactly one, its subscription is the single card's.
     */
    public static synchronized void updateSimState(Context context) {
        int count = 0;
        int singleSubId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        SubscriptionManager sm = context == null ? null : context.getSystemService(SubscriptionManager.class);
        try {
            List<SubscriptionInfo> infos = sm == null ? null : sm.getActiveSubscriptionInfoList();
            if (infos != null) {
                count = infos.size();
                if (count == 1) {
                    singleSubId = infos.get(0).getSubscriptionId();
                }
            }
        } catch (SecurityException e) {
            CspLog.w(TAG, "updateSimState: no permission to read the SIM cards");
        }
        sActiveSimCount = count;
        sSingleCardSubId = singleSubId;
    }

    public static void updateSimInfo(Context context) {
        updateSimState(context);
    }

    public static boolean hasSingleCardSubId() {
        return sSingleCardSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }

    public static int getSingleCardSubId() {
        return sSingleCardSubId;
    }

    // ---- Ringtones ----

    public static void setDefaultRingtone(Context context, String ringtone) {
        putValue(context, KEY_DEFAULT_RINGTONE, ringtone);
    }

    /** Stores the message ringtone of the SIM slot (1 the second card, else the first). */
    public static void setRingtoneForSlot(Context context, String ringtone, int slot) {
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(slot == 1 ? KEY_SLOT2_RINGTONE : KEY_SLOT1_RINGTONE, ringtone).apply();
    }

    /**
     * Stores the ringtone of a SIM card's messages; an invalid slot stands for the default one.
     */
    public static void setRingtoneUri(Context context, String ringtone, int slot) {
        if (slot < 0) {
            setDefaultRingtone(context, ringtone);
        } else {
            setRingtoneForSlot(context, ringtone, slot);
        }
    }
}
