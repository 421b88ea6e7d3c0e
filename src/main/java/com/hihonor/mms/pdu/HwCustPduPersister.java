/*
 * Hook object whose short-code checks all return false regardless of input: the feature reports
 * disabled and neither hasShortCode overload ever matches any recipients or codes.
 */
package com.hihonor.mms.pdu;

import android.content.Context;

import com.google.android.mms.pdu.EncodedStringValue;

public class HwCustPduPersister {

    public boolean isShortCodeFeatureEnabled() {
        return false;
    }

    public boolean hasShortCode(boolean shortCodeEnabled, String[] shortCodes, Context context, String ashortCode) {
        return false;
    }

    public boolean hasShortCode(EncodedStringValue[] tos, EncodedStringValue[] ccs) {
        return false;
    }

}
