// Stand-in for the vendor UI kit's com.hihonor.uikit.hnlogger.widget.HnLogger: the kit's log, written
// to android.util.Log.
package com.hihonor.uikit.hnlogger.widget;

import android.util.Log;

public class HnLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
