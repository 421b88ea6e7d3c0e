package com.android.mms;

import android.os.Trace;

/**
 * Marks points of the app's work in the system trace.
 */
public class TraceUtils {
    /** Marks that the named work happens now. */
    public static void trace(String name) {
        Trace.beginSection(name);
        Trace.endSection();
    }
}
