// Stand-in for the vendor network framework's com.hihonor.framework.common.IoUtils.
package com.hihonor.framework.common;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    /** Closes quietly; null is allowed. */
    public static void closeSecure(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.w("IoUtils", "close failed: %s", e.getMessage());
        }
    }
}
