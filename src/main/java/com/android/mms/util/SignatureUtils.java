/*
 * Reads and writes a message signature in the default shared preferences: one boolean key says
 * whether signatures are on and one string key holds the text. normalizeSignature flattens text
 * into one line and strips its trailing spaces.
 */
package com.android.mms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

public class SignatureUtils {
    public static boolean isSignatureEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_signature", false);
    }

    public static void setSignature(Context context, String signature) {
        // commit writes synchronously, so the value is stored by the time this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_signature_content", signature).commit();
    }

    public static String getSignature(Context context, String fallback) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback is returned when signatures are disabled or no content is stored.
        return defaultSharedPreferences.getBoolean("pref_key_signature", false) ? defaultSharedPreferences.getString("pref_key_signature_content", fallback) : fallback;
    }

    public static String normalizeSignature(String signature) {
        String empty = "";
        if (TextUtils.isEmpty(signature)) {
            return empty;
        }
        // Removes only the platform line separator and keeps other characters; on Android, "a\nb "
        // becomes "ab ".
        String singleLine = signature.replaceAll(System.lineSeparator(), empty);
        // An all-whitespace result returns empty, which also ensures the loop below meets a
        // character above space before the index goes negative.
        if (singleLine.trim().length() <= 0) {
            return empty;
        }
        char[] charArray = singleLine.toCharArray();
        int length = charArray.length - 1;
        // Only trailing plain spaces are cut and leading ones are kept; for "hi  " the index stops
        // at 1 and "hi" is returned.
        while (charArray[length] == ' ') {
            length--;
        }
        return singleLine.substring(0, length + 1);
    }
}
