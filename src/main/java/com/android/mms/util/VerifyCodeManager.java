package com.android.mms.util;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The verification codes that the smart message engine found in received messages, by message,
 * so that the notification and the message can offer to copy them.
 */
public class VerifyCodeManager {
    private static final int MAX_CODES = 20;
    private static final VerifyCodeManager INSTANCE = new VerifyCodeManager();

    private final Map<Long, String[]> codes = new LinkedHashMap<Long, String[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, String[]> eldest) {
            return size() > MAX_CODES;
        }
    };

    public static VerifyCodeManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the code found in the message, with the sender's address. */
    public synchronized void saveVerifyCode(long messageId, String verifyCode, String address) {
        if (TextUtils.isEmpty(verifyCode)) {
            codes.remove(messageId);
            return;
        }
        codes.put(messageId, new String[] {verifyCode, address});
    }
}
