// Stand-in for the vendor harassment-interception service's
// com.hihonor.harassmentinterception.service.BlacklistCommonUtils. The blacklist belongs to another
// app of the phone: here it is a small store of numbers (normalized) in that service's own
// preferences.
package com.hihonor.harassmentinterception.service;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.Toast;

import com.hihonor.mms.R;

import java.util.HashSet;
import java.util.Set;

public class BlacklistCommonUtils {
    private static final String PREFS = "harassment_blacklist";
    private static final String KEY_NUMBERS = "numbers";

    public static boolean isNumberBlocked(String number) {
        String key = normalize(number);
        return key != null && numbers().contains(key);
    }

    public static boolean setNumberBlocked(String number, boolean blocked) {
        String key = normalize(number);
        SharedPreferences prefs = prefs();
        if (key == null || prefs == null) {
            return false;
        }
        Set<String> set = new HashSet<>(numbers());
        boolean changed = blocked ? set.add(key) : set.remove(key);
        prefs.edit().putStringSet(KEY_NUMBERS, set).apply();
        return changed;
    }

    /** A number can be added when it is a dialable number that is not in the list yet. */
    public static boolean canAddToBlackList(String number) {
        return normalize(number) != null && !isNumberBlocked(number);
    }

    /** Asks the user to confirm; on yes the number is added, the user is told and the callback runs. */
    public static void comfirmAddContactToBlacklist(Context context, String number, Runnable callback) {
        if (context == null || normalize(number) == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.harassment_add_to_blacklist_confirm, number))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    setNumberBlocked(number, true);
                    toastAddOrRemoveBlacklistInfo(context, true);
                    if (callback != null) {
                        callback.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void toastAddOrRemoveBlacklistInfo(Context context, boolean added) {
        if (context != null) {
            Toast.makeText(context, added ? R.string.harassment_added_to_blacklist
                    : R.string.harassment_removed_from_blacklist, Toast.LENGTH_SHORT).show();
        }
    }

    private static String normalize(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String normalized = PhoneNumberUtils.normalizeNumber(number);
        return TextUtils.isEmpty(normalized) ? null : normalized;
    }

    private static Set<String> numbers() {
        SharedPreferences prefs = prefs();
        Set<String> set = prefs == null ? null : prefs.getStringSet(KEY_NUMBERS, null);
        return set == null ? new HashSet<>() : set;
    }

    private static SharedPreferences prefs() {
        Context context = ActivityThread.currentApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
