package com.hihonor.linker.sms.block.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * SpManager utils
 *
 */
public class SpManager {
    private static final String TAG = Constant.LogTag.PRE_TAG + SpManager.class.getSimpleName();
    private final SharedPreferences mSp;

    /**
     * SpManager
     *
     * @param context
     * @param fileName
     */
    public SpManager(Context context, String fileName) {
        // Opening the file through the application context means this instance never holds the
        // caller's activity.
        mSp = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 获取SharedPreferences实例中key所对应的值
     *
     * @param key      key
     * @param defValue defValue
     * @return Key所对应的value值。否则默认值
     */
    public boolean getBoolean(String key, boolean defValue) {
        try {
            return mSp.getBoolean(key, defValue);
        } catch (Exception e) {
            Log.e(TAG, "catch Exception when get boolean key:" + key);
            return defValue;
        }
    }

    /**
     * 保存key-value到SharedPreferences中
     *
     * @param key   key
     * @param value value
     */
    public void putBoolean(String key, boolean value) {
        // apply() updates memory at once and writes to disk later without reporting a failure.
        mSp.edit().putBoolean(key, value).apply();
    }
}
