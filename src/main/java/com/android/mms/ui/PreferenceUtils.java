/*
 * Wraps the app's SharedPreferences, and one Settings.System value, in static getters and setters
 * for messaging options such as forwarding, avatars, flash SMS, SIM local numbers, permission
 * prompts, font scale and A2p tips. Most accessors go through private typed helpers that fetch the
 * default preferences from LayoutUtils and fall back to the caller's default when the context, key
 * or preferences object is null. RCS options instead live in a separate device-protected file
 * reached through getRcsPrefs. Two static fields cache the avatar and flash SMS switches, and a
 * dirty flag decides when the avatar value is reloaded. Font scale reads and writes share one
 * lock, and initSmsProtectIfUnknown seeds the SMS-protect system setting from the app preference.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.mms.HwCustMmsConfig;
import com.android.mms.MmsConfig;
import com.android.mms.util.SignatureUtils;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.util.SmsProtectManager;
import com.dortavia.hwcontroller.DortaViaUtilControl;

import app.rcs3.FeatureFlags;

/**
 * All members are static; the class keeps no per-instance state, and callers pass a Context on
 * every call instead of the class holding one.
 */
public class PreferenceUtils {
    /**
     * Read by both getForwardMessageFrom and isGroupMmsEnabled, so turning this preference off
     * also turns off group MMS.
     */
    private static final String FORWARD_MESSAGE_FROM = "pref_key_forward_message_from_settings";
    private static final String AVATAR_DISPLAY = "pref_key_avatar_display";
    private static final String FLASH_SMS_DISPLAY = "pref_key_flash_sms_display";
    private static final String SIGNATURE = "pref_key_signature";
    private static final String RISK_URL_CHECK = "pref_key_risk_url_check";
    private static final String RISK_URL_PERMISSION_NOT_SHOW = "riskUrlPermission_not_show";
    private static final String CHECKED_MESSAGE_LIMITS = "checked_message_limits";
    /**
     * The permission keys hold per-permission "first reject" flags, chosen by numeric id in
     * isFirstRejectPermission and setFirstRejectPermission.
     */
    private static final String CAMERA_PERMISSION_KEY = "camera_permission_key";
    private static final String RECORD_AUDIO_PERMISSION_KEY = "record_audio_permission_key";
    private static final String LOCATION_PERMISSION_KEY = "location_permission_key";
    private static final String GALLERY_PERMISSION_KEY = "gallery_permission_key";
    private static final String READ_MEDIA_AUDIO_PERMISSION_KEY = "read_media_audio_permission_key";
    private static final String CALENDAR_PERMISSION_SCENE_ONE_KEY = "calendar_permission_scene_one_key";
    /**
     * Prefix for per-id phone number keys; setImsiPhonenumber and getNumberByImsi append the id's
     * hashCode to it.
     */
    private static final String PREF_IMPU_BASE = "pref_key_impu_base";
    /**
     * Set only by initHwCustConfig, which getForwardMessageFrom calls each time; stays null when
     * HwCustUtils yields no HwCustMmsConfig, and keeps its earlier value if a later lookup fails.
     */
    private static HwCustMmsConfig hwCustMmsConfig;
    /**
     * Passed as a key name to the background RCS profile in setResendAsSmsMode; this class never
     * reads it from preferences.
     */
    private static final String PREF_KEY_AUTO_FALL_BACK_SMS = "pref_key_auto_fall_back_sms";
    private static final String PREF_ADDITIONAL_SERVICES_VOICE_BROADCAST =
            "pref_key_additional_services_voice_broadcast";
    private static final String PREF_KEY_MANUAL_CLOSE_SMART_SWITCH = "pref_key_manual_close_smart_switch";
    private static final String PREF_KEY_ENABLE_NOTIFICATIONS_PREVIEW = "pref_key_enable_notifications_preview";
    // When true, the cached avatar display value must be reloaded from preferences.
    private static boolean avatarDisplayDirty = true;
    /**
     * Last loaded avatar switch; starts true, matching the preference default, and is what
     * isAvatarDisplayOpen returns while the dirty flag is clear or the context is null.
     */
    private static boolean avatarDisplayCached = true;
    /**
     * Last value read by isFlashSmsDisplayOpen; only served to a later call that has no context,
     * and true before any read.
     */
    private static boolean flashSmsDisplayCached = true;
    /**
     * Guards the font scale read and commit; setSmsFontScale holds it and then putFloatPrefCommit
     * takes it again, which works because Java monitors are reentrant.
     */
    private static final Object lock = new Object();

    /**
     * Typed read helper, same shape as the other readers below: a null context or key returns
     * defaultValue without touching storage, and a null preferences object logs and also returns
     * defaultValue.
     */
    private static int getIntPref(Context context, String nameKey, int defaultValue) {
        int result = defaultValue;
        if (context == null || nameKey == null) {
            return result;
        }
        SharedPreferences sharedPreferences = LayoutUtils.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            result = sharedPreferences.getInt(nameKey, defaultValue);
        } else {
            CspLog.i("PreferenceUtils", "The value of sharedPreferences is null");
        }
        return result;
    }

    /**
     * Typed write helper: a null context or key makes it a no-op; apply() updates the in-memory
     * map at once and writes to disk asynchronously, so no success value is reported.
     */
    private static void putIntPref(Context context, String nameKey, int value) {
        if (context == null || nameKey == null) {
            return;
        }
        SharedPreferences sharedPreferences = LayoutUtils.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt(nameKey, value).apply();
        } else {
            CspLog.i("PreferenceUtils", "The value of sharedPreferences is null");
        }
    }

    private static boolean getBooleanPref(Context context, String nameKey, boolean defaultValue) {
        boolean result = defaultValue;
        if (context == null || nameKey == null) {
            return result;
        }
        SharedPreferences sharedPreferences = LayoutUtils.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            result = sharedPreferences.getBoolean(nameKey, defaultValue);
        } else {
            CspLog.i("PreferenceUtils", "The value of sharedPreferences is null");
        }
        return result;
    }

    private static void putBooleanPref(Context context, String nameKey, boolean value) {
        if (context == null || nameKey == null) {
            return;
        }
        SharedPreferences sharedPreferences = LayoutUtils.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(nameKey, value).apply();
        } else {
            CspLog.i("PreferenceUtils", "The value of sharedPreferences is null");
        }
    }

    private static long getLongPref(Context context, String nameKey, long defaultValue) {
        long result = defaultValue;
        if (context == null || nameKey == null) {
            return result;
        }
        SharedPreferences sharedPreferences = LayoutUtils.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            result = sharedPreferences.getLong(nameKey, defaultValue);
        } else {
            CspLog.i("PreferenceUtils", "The value of sharedPreferences is null");
        }
        return result;
    }

    private static void putLongPref(Context context, String nameKey, long value) {
        if (context == null || nameKey == null) {
            return;
        }
        SharedPreferences sharedPreferences = LayoutUtils.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putLong(nameKey, value).apply();
        } else {
            CspLog.i("PreferenceUtils", "The value of sharedPreferences is null");
        }
    }

    private static String getStringPref(Context context, String nameKey, String defaultValue) {
        String result = defaultValue;
        if (context == null || nameKey == null) {
            return result;
        }
        SharedPreferences sharedPreferences = LayoutUtils.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            result = sharedPreferences.getString(nameKey, defaultValue);
        } else {
            CspLog.i("PreferenceUtils", "The value of sharedPreferences is null");
        }
        return result;
    }

    /**
     * A null value is accepted; the Android editor treats putString with null as removing the key,
     * so later reads return the caller's default.
     */
    private static void putStringPref(Context context, String nameKey, String value) {
        if (context == null || nameKey == null) {
            return;
        }
        SharedPreferences sharedPreferences = LayoutUtils.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(nameKey, value).apply();
        } else {
            CspLog.i("PreferenceUtils", "The value of sharedPreferences is null");
        }
    }

    /**
     * Called only from getFontScale, which holds the lock around it.
     */
    private static float getFloatPref(Context context, String nameKey, float defaultValue) {
        float result = defaultValue;
        if (context == null || nameKey == null) {
            return result;
        }
        SharedPreferences sharedPreferences = LayoutUtils.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            result = sharedPreferences.getFloat(nameKey, defaultValue);
        } else {
            CspLog.i("PreferenceUtils", "The value of sharedPreferences is null");
        }
        return result;
    }

    /**
     * Unlike the private writers, uses commit(), which writes synchronously and returns whether
     * the write succeeded; returns false when no preferences object is available.
     */
    public static boolean putFloatPrefCommit(Context context, String nameKey, float value) {
        synchronized (lock) {
            SharedPreferences sharedPreferences = LayoutUtils.getDefaultSharedPreferences(context);
            boolean isSuccess = true;
            if (sharedPreferences != null) {
                isSuccess = sharedPreferences.edit().putFloat(nameKey, value).commit();
            } else {
                isSuccess = false;
                CspLog.i("PreferenceUtils", "The value of sharedPreferences is null");
            }
            return isSuccess;
        }
    }

    /**
     * Decision order: the feature flag wins and returns false even for a null context; then a null
     * context returns true; then the stored value (default true) goes through the customization
     * hook, which may replace it. For example, with the flag not set, a stored false and no hook
     * object the result is false; the same stored false with a hook returning true gives true.
     */
    public static boolean getForwardMessageFrom(Context context) {
        if (FeatureFlags.isForwardMessageFromDisabled()) {
            return false;
        }
        if (context == null) {
            CspLog.d("PreferenceUtils", "getForwardMessageFrom context is null");
            return true;
        }
        boolean ret = getBooleanPref(context, FORWARD_MESSAGE_FROM, true);
        // Re-created on every call; if creation yields nothing, the hook object from an earlier
        // call, if any, is still applied.
        initHwCustConfig();
        if (hwCustMmsConfig != null) {
            ret = hwCustMmsConfig.custEnableForwardMessageFrom(ret);
        }
        return ret;
    }

    /**
     * The instanceof check also filters out a null return from createObj, since instanceof is
     * false for null.
     */
    private static void initHwCustConfig() {
        Object custConfig = HwCustUtils.createObj(HwCustMmsConfig.class, new Object[0]);
        if (custConfig instanceof HwCustMmsConfig) {
            hwCustMmsConfig = (HwCustMmsConfig) custConfig;
        }
    }

    /**
     * -1 is returned both for a null context and when no SIM sub id has been saved yet.
     */
    public static int getLastOperationSimSubId(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getLastOperationSimSubId context is null");
            return -1;
        }
        return getIntPref(context, "pref_key_last_operation_sim_subid", -1);
    }

    public static void setLastOperationSimSubId(Context context, int mSubId) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setLastOperationSimSubId context is null");
            return;
        }
        putIntPref(context, "pref_key_last_operation_sim_subid", mSubId);
    }

    /**
     * Returns false whenever read reports are unsupported, ignoring any saved value; otherwise the
     * saved value, with MmsConfig's default used when unset or when the context is null.
     */
    public static boolean isAutoReplyMmsReadReport(Context context) {
        if (!MmsConfig.isMmsReadReportSupported()) {
            return false;
        }
        if (context == null) {
            CspLog.d("PreferenceUtils", "isEnableAutoReplyMmsReadReport context is null");
            return MmsConfig.getDefaultAutoReplyReadReport();
        }
        return getBooleanPref(context, "pref_key_mms_auto_reply_read_reports",
                MmsConfig.getDefaultAutoReplyReadReport());
    }

    /**
     * A null context gives an empty string while a missing key gives null, so callers see two
     * different empty results.
     */
    public static String getTempIccidLocalNumber(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getTempIccidLocalNumberFromPrefs context is null");
            return "";
        }
        return getStringPref(context, "pref_key_local_number_temp", null);
    }

    /**
     * Only subId 1 selects the sub1 key; 0, -1 and any other value share the sub0 key.
     * saveIccidLocalNumber uses the same split, so a read and a write with the same subId meet on
     * one key.
     */
    public static String getIccidLocalNumber(Context context, int subId) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getIccidLocalNumberFromPrefs by slot id context is null");
            return "";
        } else if (1 == subId) {
            return getStringPref(context, "pref_key_local_number_sub1", null);
        } else {
            return getStringPref(context, "pref_key_local_number_sub0", null);
        }
    }

    public static void saveTempIccidLocalNumber(Context context, String localNumber) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "saveTempIccidLocalNumberToPrefs context is null");
            return;
        }
        putStringPref(context, "pref_key_local_number_temp", localNumber);
    }

    public static void saveIccidLocalNumber(Context context, int subId, String localNumber) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "saveIccidLocalNumberToPrefs context is null");
        } else if (1 == subId) {
            putStringPref(context, "pref_key_local_number_sub1", localNumber);
        } else {
            putStringPref(context, "pref_key_local_number_sub0", localNumber);
        }
    }

    /**
     * The key is PREF_IMPU_BASE followed by the decimal hashCode, which may be negative, e.g.
     * pref_key_impu_base-123; ids with equal hash codes share one entry. A null iccId or context
     * is only logged.
     */
    public static void setImsiPhonenumber(Context context, String iccId, String phoneNum) {
        if (iccId == null || context == null) {
            CspLog.d("PreferenceUtils", "setImsiPhonenumber context or imsi is null");
        } else {
            putStringPref(context, PREF_IMPU_BASE + iccId.hashCode(), phoneNum);
        }
    }

    /**
     * Three empty results: an empty string for a null context, null for a null iccId, and null
     * when nothing was saved under the hashed key.
     */
    public static String getNumberByImsi(Context context, String iccId) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getNumberByImsi context is null");
            return "";
        } else if (iccId != null) {
            return getStringPref(context, PREF_IMPU_BASE + iccId.hashCode(), null);
        } else {
            return null;
        }
    }

    /**
     * Returns an empty string for a null context and null when the key was never written.
     */
    public static String getImpuEncryptValue(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getImpuEncryptValue context is null");
            return "";
        }
        return getStringPref(context, "pref_key_encrypt_key", null);
    }

    public static void setImpuEncryptValue(Context context, String value) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setImpuEncryptValue context is null");
        } else {
            putStringPref(context, "pref_key_encrypt_key", value);
        }
    }

    /**
     * True means the next isAvatarDisplayOpen call that has a context will reload the value from
     * preferences.
     */
    public static boolean isAvatarDisplayDirty() {
        return avatarDisplayDirty;
    }

    /**
     * Sets the flag to true, forcing a reload on the next read; any write to the avatar key that
     * bypasses setAvatarDisplayStatus leaves the cache stale until this runs.
     */
    public static void resetAvatarDisplayDirty() {
        avatarDisplayDirty = true;
    }

    /**
     * Writes through apply(), then marks the cache dirty; the next read sees the new value because
     * apply() updates the in-memory preferences at once.
     */
    public static void setAvatarDisplayStatus(Context context, boolean status) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setAvatarDisplayStatus context is null");
            return;
        }
        putBooleanPref(context, AVATAR_DISPLAY, status);
        avatarDisplayDirty = true;
    }

    /**
     * Reads storage at most once per dirty period: with the flag set and a context, it loads the
     * value (default true) and clears the flag; with a null context it returns the cached value
     * and leaves the flag set, so a later call still reloads.
     */
    public static boolean isAvatarDisplayOpen(Context context) {
        if (avatarDisplayDirty) {
            if (context == null) {
                CspLog.d("PreferenceUtils", "isAvatarDisplaySwitchOpen context is null");
                return avatarDisplayCached;
            }
            avatarDisplayCached = getBooleanPref(context, AVATAR_DISPLAY, true);
            avatarDisplayDirty = false;
        }
        return avatarDisplayCached;
    }

    /**
     * Does nothing unless MmsConfig asks for the reset and preferences exist. Both flags go into
     * one editor applied at the end, while the default signature text, when non-empty, is
     * normalized and saved by SignatureUtils before that apply.
     */
    public static void clearPinupAndSignature(Context context) {
        SharedPreferences prefs = LayoutUtils.getDefaultSharedPreferences(context);
        if (!MmsConfig.isResetPinupAndSignature() || prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_key_pinup_unread_message_enable", false);
        editor.putBoolean(SIGNATURE, false);
        String signature = MmsConfig.getDefaultSignature();
        if (!TextUtils.isEmpty(signature)) {
            SignatureUtils.setSignature(context, SignatureUtils.normalizeSignature(signature));
        }
        editor.apply();
    }

    /**
     * Silently ignores a null context, where most setters here log it.
     */
    public static void setNotificationsPreviewEnabled(boolean enabled, Context context) {
        if (context == null) {
            return;
        }
        putBooleanPref(context, PREF_KEY_ENABLE_NOTIFICATIONS_PREVIEW, enabled);
    }

    public static void setFlashSmsDisplayStatus(Context context, boolean status) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setFlashSmsDisplayStatus context is null");
        } else {
            putBooleanPref(context, FLASH_SMS_DISPLAY, status);
        }
    }

    /**
     * Always re-reads when a context is given; the cached field only serves calls made without a
     * context.
     */
    public static boolean isFlashSmsDisplayOpen(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "isFlashSmsDisplaySwitchOpen context is null");
            return flashSmsDisplayCached;
        }
        flashSmsDisplayCached = getBooleanPref(context, FLASH_SMS_DISPLAY, true);
        return flashSmsDisplayCached;
    }

    /**
     * Writes 1 or 0 to the system setting that initSmsProtectIfUnknown also seeds. Turning it off
     * notifies SmsProtectManager even when putInt reported failure; turning it on triggers no
     * callback.
     */
    public static void setVerifitionSmsProtectEnable(Context context, boolean isChecked) {
        if (context == null) {
            CspLog.i("PreferenceUtils", "setVerifitionSmsProtectEnable but context is null");
            return;
        }
        boolean isSmsProtectEnable = Settings.System.putInt(context.getContentResolver(),
                "verifition_sms_protect_enable", isChecked ? 1 : 0);
        CspLog.i("PreferenceUtils",
                " setVerifitionSmsProtectEnable " + " isSmsProtectEnable : " + isSmsProtectEnable + " isChecked :"
                        + isChecked);
        if (!isChecked) {
            SmsProtectManager.getInstance().onProtectDisabled(context);
        }
    }

    /**
     * Seeds the system setting from the app preference when the setting is absent or the app has
     * not yet recorded a completed init.
     */
    public static void initSmsProtectIfUnknown(Context context) {
        if (context == null) {
            CspLog.i("PreferenceUtils", "initVerifitionSmsProtectIfUnknow but context is null");
            return;
        }
        // -1 lies outside the 1 and 0 this class writes, so it marks a missing setting.
        int contentEnabled = Settings.System.getInt(context.getContentResolver(), "verifition_sms_protect_enable", -1);
        SharedPreferences prefs = LayoutUtils.getDefaultSharedPreferences(context);
        if (prefs == null) {
            return;
        }
        boolean isAlreadyInitSmsProtect = prefs.getBoolean("pref_key_already_init_sms_protect", false);
        // Example: a first launch with no setting and no flag copies the preference (default true)
        // as 1; a later launch where the setting holds 0 and the flag is true skips this block,
        // keeping the 0. If the setting goes missing, the preference value is copied again.
        if (contentEnabled == -1 || !isAlreadyInitSmsProtect) {
            boolean smsProtectEnable = prefs.getBoolean("pref_key_verifition_sms_protect_enable", true);
            int smsProtectEnableInSettings = smsProtectEnable ? 1 : 0;
            boolean isSuccess =
                    Settings.System.putInt(context.getContentResolver(), "verifition_sms_protect_enable", smsProtectEnableInSettings);
            // commit() writes the marker synchronously, so it is on disk before the method
            // returns; its result is not checked.
            prefs.edit().putBoolean("pref_key_already_init_sms_protect", true).commit();
            CspLog.infoFormat("PreferenceUtils", "initVerifitionSmsProtectIfUnknow or is first lanuch. smsProtectEnable : %{public}b, set successful : %{public}b, smsProtectEnableInSettings: %{public}d, alreadyInitSmsProtect: %{public}b",
                    Boolean.valueOf(smsProtectEnable), Boolean.valueOf(isSuccess), Integer.valueOf(contentEnabled),
                    Boolean.valueOf(isAlreadyInitSmsProtect));
            // Seeding a disabled state runs the same disable callback as
            // setVerifitionSmsProtectEnable.
            if (!smsProtectEnable) {
                SmsProtectManager.getInstance().onProtectDisabled(context);
            }
        }
    }

    /**
     * No null check of its own; the helper returns the default true for a null context.
     */
    public static boolean isAdditionalServicesRcs(Context context) {
        return getBooleanPref(context, "pref_key_additional_services_rcs", true);
    }

    public static void setAdditionalServicesRcs(Context context, boolean open) {
        putBooleanPref(context, "pref_key_additional_services_rcs", open);
    }

    public static boolean isAdditionalServicesVoiceBroadcast(Context context) {
        return getBooleanPref(context, PREF_ADDITIONAL_SERVICES_VOICE_BROADCAST, true);
    }

    public static boolean isMmsVoiceCast(Context context) {
        return getBooleanPref(context, "pref_key_mms_voice_cast", false);
    }

    public static void setMmsVoiceCast(Context context, boolean isMmsVoiceCast) {
        putBooleanPref(context, "pref_key_mms_voice_cast", isMmsVoiceCast);
    }

    /**
     * Reads from the device-protected rcs_up file rather than the default preferences; mode 1 is
     * returned when unset and for a null context.
     */
    public static int getResendAsSmsMode(Context context) {
        if (context == null) {
            return 1;
        }
        return getRcsPrefs(context).getInt("resendAsSms", 1);
    }

    /**
     * Accepts state only within the indices of the resend-as-SMS string array: with three entries,
     * 0 to 2 are saved while 3 or any negative value is dropped. After saving, the same state is
     * pushed to the background RCS profile under the auto-fall-back key.
     */
    public static void setResendAsSmsMode(Context context, int state) {
        if (context == null || state < 0) {
            return;
        }
        String[] resendSmsItems = context.getResources().getStringArray(R.array.prefEntries_resend_as_sms);
        if (resendSmsItems == null || state > resendSmsItems.length - 1) {
            return;
        }
        SharedPreferences.Editor editor = getRcsPrefs(context).edit();
        editor.putInt("resendAsSms", state);
        editor.apply();
        FeatureManager.getBackgroundRcsProfile().setFtFileAcceptSwitch(context, state, PREF_KEY_AUTO_FALL_BACK_SMS);
    }

    public static boolean isSimpleCharacterDialogDisplay(Context context) {
        if (context == null) {
            return false;
        }
        return getRcsPrefs(context).getBoolean("pref_key_simple_character_dialog_display", false);
    }

    public static void setSimpleCharacterDialogDisplay(Context context, boolean isDisPlay) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getRcsPrefs(context).edit();
        editor.putBoolean("pref_key_simple_character_dialog_display", isDisPlay);
        editor.apply();
    }

    /**
     * Defaults to true when unset, but a null context returns false.
     */
    public static boolean isAskBeforeDeletingGroup(Context context) {
        if (context == null) {
            return false;
        }
        return getRcsPrefs(context).getBoolean("pref_key_ask_before_delete_group", true);
    }

    /**
     * commit() rather than apply(), so the write finishes before returning; its result is ignored.
     */
    public static void setAskBeforeDeleteGroup(boolean isAskBeforeDelete, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = getRcsPrefs(context);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_key_ask_before_delete_group", isAskBeforeDelete);
        editor.commit();
    }

    /**
     * A null context returns true, the same as the stored default.
     */
    public static boolean isAskBeforeDeleting(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "isAskBeforeDeleting context is null");
            return true;
        }
        return getBooleanPref(context, "pref_key_ask_before_deleting_new", true);
    }

    public static void setAskBeforeDeleting(boolean isAskBeforeDelete, Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setIsAskBeforeDeleting context is null");
        } else {
            putBooleanPref(context, "pref_key_ask_before_deleting_new", isAskBeforeDelete);
        }
    }

    public static boolean isFeatureEnabled(Context context) {
        return true;
    }

    public static boolean isFeatureUnsupported(Context context, int featureId) {
        return false;
    }

    /**
     * Default false; setRiskUrlTipsOpen is the writer in this class that turns it on.
     */
    public static boolean isRiskUrlCheckEnabled(Context context) {
        return getBooleanPref(context, RISK_URL_CHECK, false);
    }

    public static boolean isRiskUrlPermissionNotShow(Context context) {
        return getBooleanPref(context, RISK_URL_PERMISSION_NOT_SHOW, false);
    }

    public static void setRiskUrlPermissionNotShow(Context context, boolean isNotShow) {
        putBooleanPref(context, RISK_URL_PERMISSION_NOT_SHOW, isNotShow);
    }

    /**
     * Both keys go into one editor, so enabling the check and hiding the permission prompt land
     * together in a single apply.
     */
    public static void setRiskUrlTipsOpen(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setRiskUrlFunctionTipsOpen context is null");
            return;
        }
        SharedPreferences prefs = LayoutUtils.getDefaultSharedPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(RISK_URL_CHECK, true);
            editor.putBoolean(RISK_URL_PERMISSION_NOT_SHOW, true);
            editor.apply();
            return;
        }
        CspLog.i("PreferenceUtils", "The value of sharedPreferences is null");
    }

    public static void setDortaViaNoShowAgain(Context context, boolean noShowAgain) {
        putBooleanPref(context, "dortavia_no_show_again", noShowAgain);
    }

    /**
     * Reports true, meaning do not show, whenever MmsConfig says the feature is unsupported,
     * regardless of the stored flag.
     */
    public static boolean isDortaViaNoShowAgain(Context context) {
        if (!MmsConfig.isDortaViaSupported()) {
            return true;
        }
        return getBooleanPref(context, "dortavia_no_show_again", false);
    }

    public static void setSearchContactEnable(Context context, boolean searchContactEnable) {
        putBooleanPref(context, "shortcut_search_contact_enable", searchContactEnable);
    }

    public static boolean isSearchContactEnabled(Context context) {
        return getBooleanPref(context, "shortcut_search_contact_enable", false);
    }

    public static void setCheckedMessageLimits(Context context, boolean checkedMessageLimits) {
        if (context == null) {
            return;
        }
        putBooleanPref(context, CHECKED_MESSAGE_LIMITS, checkedMessageLimits);
    }

    /**
     * Accepts 0.7 to 3.0 inclusive: 1.5 is committed and the commit result returned, while 0.5 or
     * 3.1 returns false without writing.
     */
    public static boolean setSmsFontScale(Context context, float fontScale) {
        synchronized (lock) {
            if (fontScale >= 0.7f && fontScale <= 3.0f) {
                return putFloatPrefCommit(context, "pref_key_sms_font_scale", fontScale);
            }
            return false;
        }
    }

    /**
     * Reads any caller-supplied float key under the same lock as setSmsFontScale, so it does not
     * interleave with that commit; a null context skips the lock and returns the default.
     */
    public static float getFontScale(Context context, String key, float default_value) {
        if (context == null) {
            return default_value;
        }
        float value;
        synchronized (lock) {
            value = getFloatPref(context, key, default_value);
        }
        return value;
    }

    public static boolean isFontScaleInitialized(Context context) {
        return getBooleanPref(context, "pref_is_font_scale_initialized", false);
    }

    public static void setFontScaleInitialized(Context context, boolean isFontScaleInitialized) {
        putBooleanPref(context, "pref_is_font_scale_initialized", isFontScaleInitialized);
    }

    /**
     * RCS options live in a private rcs_up file inside device-protected storage, separate from the
     * default preferences used elsewhere; such storage is readable before the user first unlocks.
     * The context must be non-null, which each caller checks first.
     */
    private static SharedPreferences getRcsPrefs(Context context) {
        return context.createDeviceProtectedStorageContext().getSharedPreferences("rcs_up", Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when unset or for a null context; reading and storing an updated count are
     * separate calls, with setRcsTipsCloseTimes doing the write.
     */
    public static int getRcsTipsCloseTimes(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getRcsTipsCloseTimes context is null");
            return 0;
        }
        return getIntPref(context, "pref_key_rcs_tips_close_times", 0);
    }

    public static void setRcsTipsCloseTimes(Context context, int times) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setRcsTipsCloseTimes context is null");
        } else {
            putIntPref(context, "pref_key_rcs_tips_close_times", times);
        }
    }

    /**
     * Stored under the key a2p_msg_key_tip_close_times; defaults to 0.
     */
    public static int getA2pTipsShowTimes(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getA2pTipsShowTimes context is null");
            return 0;
        }
        return getIntPref(context, "a2p_msg_key_tip_close_times", 0);
    }

    public static void setA2pTipsShowTimes(Context context, int times) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setA2pTipsShowTimes context is null");
        } else {
            putIntPref(context, "a2p_msg_key_tip_close_times", times);
        }
    }

    /**
     * Default limit 1, also for a null context; getA2pTipsMaxShowTimes and setA2pFrequencyCount
     * read and write this same key.
     */
    public static int getA2pTipsShowLimitTimes(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getA2pTipsShowLimitTimes context is null");
            return 1;
        }
        return getIntPref(context, "a2p_msg_key_tip_max_show_times", 1);
    }

    public static void setA2pTipsShowLimitTimes(Context context, int limitTimes) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setA2pTipsShowLimitTimes context is null");
        } else {
            putIntPref(context, "a2p_msg_key_tip_max_show_times", limitTimes);
        }
    }

    /**
     * 2592000000L is returned when unset or for a null context; getA2pTipsInterval and
     * setA2pFrequencyTime use the same key.
     */
    public static long getA2pTipsShowIntervalTime(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getA2pTipsShowIntervalTime context is null");
            return 2592000000L;
        }
        return getLongPref(context, "a2p_msg_key_tip_show_interval_time", 2592000000L);
    }

    public static void setA2pTipsShowIntervalTime(Context context, long time) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setA2pTipsShowIntervalTime context is null");
        } else {
            putLongPref(context, "a2p_msg_key_tip_show_interval_time", time);
        }
    }

    /**
     * 0 means no close has been recorded.
     */
    public static long getA2pTipsLastCloseDate(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getA2pTipsLastCloseDate context is null");
            return 0;
        }
        return getLongPref(context, "a2p_msg_key_tip_last_close_time", 0);
    }

    public static void setA2pTipsLastCloseDate(Context context, long time) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setA2pTipsLastCloseDate context is null");
        } else {
            putLongPref(context, "a2p_msg_key_tip_last_close_time", time);
        }
    }

    public static boolean isIntelligentMessageOpen(Context context) {
        // True when either the local preference or DortaViaUtilControl reports the feature
        // enabled.
        return getBooleanPref(context, "a2p_msg_key_is_open_enhance", false) || DortaViaUtilControl.isIntelligentMessageEnable(context);
    }

    /**
     * Writes both stores, so isIntelligentMessageOpen becomes false only when both the local key
     * and DortaViaUtilControl report off; setA2pEnhanceOpen writes just the local key.
     */
    public static void setIntelligentMessageOpen(Context context, boolean isOpen) {
        putBooleanPref(context, "a2p_msg_key_is_open_enhance", isOpen);
        DortaViaUtilControl.setIntelligentMessageEnable(context, isOpen);
    }

    /**
     * Reads the same key as isIntelligentMessageOpen but ignores DortaViaUtilControl, so the two
     * results can differ when only the external side is on.
     */
    public static boolean isA2pEnhanceOpen(Context context) {
        return getBooleanPref(context, "a2p_msg_key_is_open_enhance", false);
    }

    public static void setA2pEnhanceOpen(Context context, boolean isOpen) {
        putBooleanPref(context, "a2p_msg_key_is_open_enhance", isOpen);
    }

    /** The service number messages (A2P) feature is on: the intelligent message setting. */
    public static boolean isA2pFeatureOpen(Context context) {
        return isIntelligentMessageOpen(context);
    }

    /**
     * Same as setIntelligentMessageOpen, writing both the local key and DortaViaUtilControl.
     */
    public static void setA2pSwitchState(Context context, boolean isOpen) {
        setIntelligentMessageOpen(context, isOpen);
    }

    public static int getA2pTipsMaxShowTimes(Context context) {
        return getA2pTipsShowLimitTimes(context);
    }

    public static long getA2pTipsInterval(Context context) {
        return getA2pTipsShowIntervalTime(context);
    }

    /**
     * Writes the show-limit key read by getA2pTipsShowLimitTimes; there is no separate count key.
     */
    public static void setA2pFrequencyCount(Context context, int count) {
        setA2pTipsShowLimitTimes(context, count);
    }

    /**
     * Writes the interval key read by getA2pTipsShowIntervalTime.
     */
    public static void setA2pFrequencyTime(Context context, long time) {
        setA2pTipsShowIntervalTime(context, time);
    }

    /** The user declined the A2P tip: it stays hidden until the feature is turned on. */
    public static boolean isA2pTipsDisabled(Context context) {
        return getBooleanPref(context, "a2p_msg_key_tip_declined", false);
    }

    /**
     * Writer for the key read by isA2pTipsDisabled; default false.
     */
    public static void setA2pTipsDeclined(Context context, boolean declined) {
        putBooleanPref(context, "a2p_msg_key_tip_declined", declined);
    }

    /**
     * This and the two setters below only write; no reader of these keys appears in this class.
     */
    public static void setA2pNeedPrompt(Context context, boolean needPrompt) {
        putBooleanPref(context, "a2p_msg_key_need_prompt", needPrompt);
    }

    public static void setA2pPromptCount(Context context, int count) {
        putIntPref(context, "a2p_msg_key_prompt_count", count);
    }

    public static void setA2pPromptTime(Context context, long time) {
        putLongPref(context, "a2p_msg_key_prompt_time", time);
    }

    /** The smart message tips were dismissed for good. */
    public static boolean isTipsSuppressed(Context context) {
        // Inherits the rule of isDortaViaNoShowAgain: returns true whenever MmsConfig does not
        // support the feature.
        return isDortaViaNoShowAgain(context);
    }

    public static void setNoShowAgain(Context context, boolean noShowAgain) {
        setDortaViaNoShowAgain(context, noShowAgain);
    }

    /** Contact cards (vCards) may be sent in RCS chats. */
    public static boolean isVcardSendEnabled(Context context) {
        return getBooleanPref(context, "pref_key_vcard_send_enable", true);
    }

    /**
     * Any id other than 1, 2, 3, 4, 6 and 140 logs a warning and returns true, as does a null
     * context; each mapped key also defaults to true.
     */
    public static boolean isFirstRejectPermission(Context context, int permissionId) {
        boolean isFirstEnter = true;
        if (context == null) {
            CspLog.d("PreferenceUtils", "getIsFirstRejectPermission context is null");
            return true;
        }
        switch (permissionId) {
            case 1:
                isFirstEnter = getBooleanPref(context, CAMERA_PERMISSION_KEY, true);
                break;
            case 2:
                isFirstEnter = getBooleanPref(context, LOCATION_PERMISSION_KEY, true);
                break;
            case 3:
                isFirstEnter = getBooleanPref(context, RECORD_AUDIO_PERMISSION_KEY, true);
                break;
            case 4:
                isFirstEnter = getBooleanPref(context, GALLERY_PERMISSION_KEY, true);
                break;
            case 6:
                isFirstEnter = getBooleanPref(context, READ_MEDIA_AUDIO_PERMISSION_KEY, true);
                break;
            case 140:
                isFirstEnter = getBooleanPref(context, CALENDAR_PERMISSION_SCENE_ONE_KEY, true);
                break;
            default:
                CspLog.warn("PreferenceUtils", "getIsFirstRejectPermission default");
                break;
        }
        return isFirstEnter;
    }

    /**
     * Ids 140 and 158 both write the calendar key; other unlisted ids only log a warning.
     */
    public static void setFirstRejectPermission(Context context, int permissionId, boolean isFirst) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setIsFirstRejectPermission context is null");
            return;
        }
        switch (permissionId) {
            case 1:
                putBooleanPref(context, CAMERA_PERMISSION_KEY, isFirst);
                return;
            case 2:
                putBooleanPref(context, LOCATION_PERMISSION_KEY, isFirst);
                return;
            case 3:
                putBooleanPref(context, RECORD_AUDIO_PERMISSION_KEY, isFirst);
                return;
            case 4:
                putBooleanPref(context, GALLERY_PERMISSION_KEY, isFirst);
                return;
            case 6:
                putBooleanPref(context, READ_MEDIA_AUDIO_PERMISSION_KEY, isFirst);
                return;
            case 140:
            case 158:
                putBooleanPref(context, CALENDAR_PERMISSION_SCENE_ONE_KEY, isFirst);
                return;
            default:
                CspLog.warn("PreferenceUtils", "setIsFirstRejectPermission default");
                return;
        }
    }

    public static boolean isCameraManagerVideoMode(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getCameraManagerVideoMode context is null");
            return false;
        }
        return getBooleanPref(context, "pref_key_is_video_mode", false);
    }

    public static void setCameraManagerVideoMode(Context context, boolean isVideoMode) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setCameraManagerVideoMode context is null");
        } else {
            putBooleanPref(context, "pref_key_is_video_mode", isVideoMode);
        }
    }

    public static void setManualCloseSmartSwitch(Context context, boolean isManualCloseSmartSwitch) {
        putBooleanPref(context, PREF_KEY_MANUAL_CLOSE_SMART_SWITCH, isManualCloseSmartSwitch);
    }

    /**
     * True only when MmsConfig enables group MMS and the forward-from preference (default true) is
     * on; unlike getForwardMessageFrom, it ignores the feature flag and the customization hook. A
     * null context returns true.
     */
    public static boolean isGroupMmsEnabled(Context context) {
        boolean isGroupMmsMode = true;
        if (context == null) {
            CspLog.i("PreferenceUtils", "getIsGroupMmsEnabled context is null");
            return true;
        }
        boolean isForwardMsgMode = getBooleanPref(context, FORWARD_MESSAGE_FROM, true);
        if (!MmsConfig.getGroupMmsEnabled() || !isForwardMsgMode) {
            isGroupMmsMode = false;
        }
        return isGroupMmsMode;
    }

    public static void setGalleryFirstShow(Context context, boolean isFirstShow) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setGalleryFirstShow context is null");
        } else {
            putBooleanPref(context, "pref_key_gallery_first_show", isFirstShow);
        }
    }

    /**
     * Default true, also for a null context.
     */
    public static boolean isGalleryFirstShow(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "getGalleryFirstShow context is null");
            return true;
        }
        return getBooleanPref(context, "pref_key_gallery_first_show", true);
    }

    public static boolean isCancelSendEnable(Context context) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "isCancelSendEnable context is null");
            return false;
        }
        return getBooleanPref(context, "pref_key_cancel_send_enable", false);
    }

    /**
     * subId 0 and 1 select per-slot keys defaulting to true; any other subId returns false, while
     * a null context returns true.
     */
    public static boolean isPromptEnterSelfNumber(Context context, int subId) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "isPromptEnterSelfNumber context is null");
            return true;
        } else if (subId == 0) {
            return getBooleanPref(context, "key_prompt_enter_number_again_slot0", true);
        } else {
            if (subId == 1) {
                return getBooleanPref(context, "key_prompt_enter_number_again_slot1", true);
            }
            return false;
        }
    }

    /**
     * Other subId values are ignored, matching the getter, which returns false for them.
     */
    public static void setNumberEnterPromptFlag(Context context, int subId, boolean flag) {
        if (context == null) {
            CspLog.d("PreferenceUtils", "setNumberEnterPromptFlag context is null");
        } else if (subId == 0) {
            putBooleanPref(context, "key_prompt_enter_number_again_slot0", flag);
        } else if (subId == 1) {
            putBooleanPref(context, "key_prompt_enter_number_again_slot1", flag);
        }
    }

    /**
     * Stored as a string, not a boolean, under its own key.
     */
    public static void setMmsAutoRetrievalMms(String mms, Context context) {
        if (context == null) {
            return;
        }
        putStringPref(context, "pref_key_mms_auto_retrieval_mms", mms);
    }
}
