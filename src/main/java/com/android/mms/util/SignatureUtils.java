package com.android.mms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

public class SignatureUtils {
    public static boolean isSignatureEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_signature", false);
    }

    public static void setSignature(Context context, String str) {
        // commit() writes synchronously, so the new value is on disk when this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_signature_content", str).commit();
    }

    public static String getSignature(Context context, String str) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback str is returned when signatures are disabled or no content is stored.
        return defaultSharedPreferences.getBoolean("pref_key_signature", false) ? defaultSharedPreferences.getString("pref_key_signature_content", str) : str;
    }

    public static String normalizeSignature(String str) {
        String str2 = "";
        if (TextUtils.isEmpty(str)) {
            return str2;
        }
        // Line separators are dropped, so a multi-line signature becomes one line.
        String replaceAll = str.replaceAll(System.lineSeparator(), str2);
        if (replaceAll.trim().length() <= 0) {
            return str2;
        }
        char[] charArray = replaceAll.toCharArray();
        int length = charArray.length - 1;
        // The loop always stops: the trim check above guarantees a char above ' ', so length never
        // goes below 0.
        while (charArray[length] == ' ') {
            length--;
        }
        // Only trailing spaces are removed; leading spaces are kept.
        return replaceAll.substring(0, length + 1);
    }
}
