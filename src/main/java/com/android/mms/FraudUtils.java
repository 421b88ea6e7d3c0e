package com.android.mms;

/**
 * The fraud kinds that the message provider marks a message with.
 */
public class FraudUtils {
    /** Not checked, or not found to be fraud. */
    public static final int TYPE_NONE = 0;

    /** Whether the mark tells that the message was found to be fraud. */
    public static boolean isFraud(int fraudType) {
        return fraudType > TYPE_NONE;
    }
}
