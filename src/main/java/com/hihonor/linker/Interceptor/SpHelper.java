/*
 * Reads the cloud ad-interception config string from a private SharedPreferences file. The
 * SharedPreferences object from the first non-null context is cached and reused.
 */
package com.hihonor.linker.Interceptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpHelper {
    private static final String DATA_NAME = "tedSpHelper";
    private static final String KEY_AD_REMOTE_CONFIG = "sp_ad_remote_config_value";
    private static SharedPreferences sSharedPrefs;

    public static String getAdRemoteConfig(Context context) {
        return getString(context, KEY_AD_REMOTE_CONFIG, "");
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (sSharedPrefs == null) {
            sSharedPrefs = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
        }
        return sSharedPrefs;
    }

    /**
     * Returns defValue without touching preferences when context is null or key is empty, and also
     * when the key is not stored.
     */
    public static String getString(Context context, String key, String defValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defValue;
        }

        return getSharedPreferences(context).getString(key, defValue);
    }

}
