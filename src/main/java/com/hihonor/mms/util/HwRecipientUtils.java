package com.hihonor.mms.util;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * The checks of the recipient editor on what the user typed.
 */
public final class HwRecipientUtils {
    private HwRecipientUtils() {
    }

    /** A number a message can go to, or (among recipients) an e-mail address. */
    public static boolean isValidAddress(String address, boolean isRecipients) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        if (isRecipients && Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            return true;
        }
        return PhoneNumberUtils.isWellFormedSmsAddress(address);
    }

    /**
     * A number that passes as an address yet holds characters no dialled number has (letters,
     * punctuation other than + * # - ( ) and spaces).
     */
    public static boolean isComplexInvalidRecipient(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        for (char ch : number.toCharArray()) {
            if (!Character.isDigit(ch) && "+*#-() ".indexOf(ch) < 0) {
                return true;
            }
        }
        return false;
    }
}
