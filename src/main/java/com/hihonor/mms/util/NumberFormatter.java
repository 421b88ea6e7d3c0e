package com.hihonor.mms.util;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.mms.MmsConfig;

import java.util.Locale;

/**
 * Phone numbers as the screens show and compare them, and the service numbers of the configuration
 * ("serviceNumbers": comma separated entries, each a prefix optionally followed by "-" and the
 * lengths allowed, as in "10086" or "1069-11-12").
 */
public class NumberFormatter {
    protected NumberFormatter() {
    }

    /** The number without separators ("+1 (650) 555-1234" gives "+16505551234"). */
    public static String normalize(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        return PhoneNumberUtils.normalizeNumber(number);
    }

    public static String formatNumber(String number) {
        return formatForDisplay(number);
    }

    /** The number formatted for the country; unchanged when it can't be formatted. */
    public static String formatNumber(String number, String normalizedNumber, String countryIso) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(countryIso)) {
            return number;
        }
        String formatted = PhoneNumberUtils.formatNumber(number, normalizedNumber, countryIso.toUpperCase(Locale.ROOT));
        return formatted == null ? number : formatted;
    }

    /** The number formatted for the country of the user's locale. */
    public static String formatForDisplay(String number) {
        return formatNumber(number, null, Locale.getDefault().getCountry());
    }

    public static String getDisplayName(String name, String number) {
        return TextUtils.isEmpty(name) ? number : name;
    }

    public static String getServiceNumberConfig() {
        String config = MmsConfig.getConfigString(null, "serviceNumbers");
        return config == null ? "" : config;
    }

    /** The number is one of the configured service numbers. */
    public static boolean isServiceNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String normalized = normalize(number);
        for (String entry : getServiceNumberConfig().split(",")) {
            if (matchesEntry(entry.trim(), normalized)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHonorServiceNumber(String address) {
        return isServiceNumber(address);
    }

    private static boolean matchesEntry(String entry, String number) {
        if (entry.isEmpty()) {
            return false;
        }
        String[] parts = entry.split("-");
        if (!number.startsWith(parts[0])) {
            return false;
        }
        if (parts.length == 1) {
            return true;
        }
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].equals(String.valueOf(number.length()))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIndexValid(int index, Object[] array) {
        return array != null && index >= 0 && index < array.length;
    }

    /** Compares two numbers as phones do. */
    public static final class PhoneNumberComparator {
        private PhoneNumberComparator() {
        }

        /** 1 when both numbers reach the same phone, however they are written; else 0. */
        public static int match(String first, String second) {
            return first != null && second != null && PhoneNumberUtils.compare(first, second) ? 1 : 0;
        }
    }
}
