package com.hihonor.mms.util;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The country a number belongs to.
 */
public final class MessageUtils {
    private MessageUtils() {
    }

    /**
     * The country of the number: the one given, else that of the network, the SIM, or the locale,
     * upper case ("GB").
     */
    public static String getCountryIso(String number, String countryIso, Context context) {
        if (!TextUtils.isEmpty(countryIso)) {
            return countryIso.toUpperCase(Locale.ROOT);
        }
        Context ctx = context != null ? context : ActivityThread.currentApplication();
        TelephonyManager manager = ctx == null ? null : ctx.getSystemService(TelephonyManager.class);
        String iso = manager == null ? null : manager.getNetworkCountryIso();
        if (TextUtils.isEmpty(iso) && manager != null) {
            iso = manager.getSimCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.ROOT);
    }
}
