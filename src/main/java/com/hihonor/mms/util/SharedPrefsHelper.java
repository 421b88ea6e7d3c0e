package com.hihonor.mms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences, with the typed values the notices and the A2P (service message)
 * agreement keep there.
 */
public class SharedPrefsHelper {
    private static final String KEY_AGREED = "enhance_function_agreed";
    private static final String KEY_A2P_USER_VERSION = "a2p_user_version";
    private static final String KEY_A2P_PRIVACY_VERSION = "a2p_privacy_version";
    private static final String KEY_A2P_AGREE_AGREEMENT = "a2p_agree_agreement";
    private static final String KEY_A2P_AGREE_TIME = "a2p_agree_time";
    private static final String KEY_A2P_ENHANCE_VALUE = "a2p_enhance_value";
    private static final String KEY_A2P_AGREEMENT_VALUE = "a2p_agreement_value";
    private static final String[] A2P_KEYS = {KEY_AGREED, KEY_A2P_USER_VERSION, KEY_A2P_PRIVACY_VERSION,
        KEY_A2P_AGREE_AGREEMENT, KEY_A2P_AGREE_TIME, KEY_A2P_ENHANCE_VALUE, KEY_A2P_AGREEMENT_VALUE};

    private static SharedPrefsHelper instance;

    private final SharedPreferences prefs;

    private SharedPrefsHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized SharedPrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefsHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** The user agreed to the enhanced service messages. */
    public boolean isAgreed() {
        return prefs.getBoolean(KEY_AGREED, false);
    }

    public void setAgreed(boolean agreed) {
        putBoolean(KEY_AGREED, agreed);
    }

    public String getA2pUserVersion() {
        return prefs.getString(KEY_A2P_USER_VERSION, "");
    }

    public void setA2pUserVersion(String version) {
        prefs.edit().putString(KEY_A2P_USER_VERSION, version).apply();
    }

    public String getA2pPrivacyVersion() {
        return prefs.getString(KEY_A2P_PRIVACY_VERSION, "");
    }

    public void setA2pPrivacyVersion(String version) {
        prefs.edit().putString(KEY_A2P_PRIVACY_VERSION, version).apply();
    }

    public boolean isA2pAgreeAgreement() {
        return prefs.getBoolean(KEY_A2P_AGREE_AGREEMENT, false);
    }

    public void setA2pAgreeAgreement(boolean agreed) {
        putBoolean(KEY_A2P_AGREE_AGREEMENT, agreed);
    }

    public void setA2pAgreeTime(long time) {
        prefs.edit().putLong(KEY_A2P_AGREE_TIME, time).apply();
    }

    public void setA2pEnhanceValue(String value) {
        prefs.edit().putString(KEY_A2P_ENHANCE_VALUE, value).apply();
    }

    public void setA2pAgreementValue(String value) {
        prefs.edit().putString(KEY_A2P_AGREEMENT_VALUE, value).apply();
    }

    /** Drops the agreement and the A2P values, as a restore of the settings does. */
    public void reset() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : A2P_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
