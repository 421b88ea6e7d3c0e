// Stand-in for the vendor network framework's com.hihonor.framework.common.Logger: writes to
// android.util.Log; "{%s}"-style formats are String.format formats.
package com.hihonor.framework.common;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

public class Logger {
    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.ROOT, format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
