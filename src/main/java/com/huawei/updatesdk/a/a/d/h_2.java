package com.huawei.updatesdk.a.a.d;

import java.util.Locale;

/**
 * Hex encoding of byte arrays, such as encoded signing keys.
 */
public final class h_2 {
    private h_2() {
    }

    /**
     * Two lower-case hex digits per byte; null gives an empty string.
     */
    public static String a(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            hex.append(String.format(Locale.ROOT, "%02x", value));
        }
        return hex.toString();
    }
}
