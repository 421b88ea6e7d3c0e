package com.android.mms.ui;

import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * The message settings a device configuration gives: the SMS centre number that replaces the
 * SIM's, per card, from the property ro.config.hn_smsc_replace_SLOT.
 */
public final class HwCustMessageUtilsImpl {
    private HwCustMessageUtilsImpl() {
    }

    /** The configured centre number of the card of the phone id, or null when none is configured. */
    public static String getCustReplaceSmsCenterNumber(int phoneId) {
        String number = SystemPropertiesEx.get("ro.config.hn_smsc_replace_" + phoneId, "");
        return TextUtils.isEmpty(number) ? null : number;
    }
}
