package com.hihonor.searchservice.logger;

import android.util.Log;

/**
 * The search service kit's log.
 */
public class DSLog {
    private static final String PREFIX = "DS_";

    /** A warning. */
    public static void wt(String tag, String message) {
        Log.w(PREFIX + tag, message);
    }
}
