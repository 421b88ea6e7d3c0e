package com.hihonor.mms.util;

import android.content.Context;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

/**
 * Calling the numbers found in messages.
 */
public final class NumberCallUtils {
    private NumberCallUtils() {
    }

    /** An account of the device can place video calls. */
    public static boolean isVideoCallEnabled(Context context) {
        TelecomManager telecom = context == null ? null : context.getSystemService(TelecomManager.class);
        if (telecom == null) {
            return false;
        }
        try {
            for (PhoneAccountHandle handle : telecom.getCallCapablePhoneAccounts()) {
                PhoneAccount account = telecom.getPhoneAccount(handle);
                if (account != null && account.hasCapabilities(PhoneAccount.CAPABILITY_VIDEO_CALLING)) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            return false;
        }
        return false;
    }
}
