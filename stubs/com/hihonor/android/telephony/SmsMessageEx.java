// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.SmsMessageEx.
package com.hihonor.android.telephony;

import android.telephony.SmsMessage;

public class SmsMessageEx {
    public static int getSubId(SmsMessage message) {
        return message.getSubId();
    }

    /** A message is valid when it wraps a decoded PDU. */
    public static boolean isWrappedSmsMessageValid(SmsMessage message) {
        return message != null && message.mWrappedSmsMessage != null;
    }
}
