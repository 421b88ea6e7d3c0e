// Stand-in for the vendor platform SDK's com.hihonor.android.app.HiLog: the vendor log, written to
// android.util.Log. Formats use %{public}s / %{private}s; a private argument is not written.
package com.hihonor.android.app;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HiLog {
    private static final Pattern SPEC = Pattern.compile("%(?:\\{(public|private)\\})?[a-zA-Z]");

    public static int d(int domain, String tag, boolean isFmt, String format, Object... args) {
        return Log.d(tag, format(isFmt, format, args));
    }

    public static int i(int domain, String tag, boolean isFmt, String format, Object... args) {
        return Log.i(tag, format(isFmt, format, args));
    }

    public static int w(int domain, String tag, boolean isFmt, String format, Object... args) {
        return Log.w(tag, format(isFmt, format, args));
    }

    public static int e(int domain, String tag, boolean isFmt, String format, Object... args) {
        return Log.e(tag, format(isFmt, format, args));
    }

    /** A line that the user allowed to be collected: app, module and package go before the text. */
    public static int authPrintf(HiLogLabel label, String appName, String module, String packageName,
            String tag, String format, Object... args) {
        String text = "[" + appName + "/" + module + "/" + packageName + "] " + format(true, format, args);
        return Log.i(label == null ? tag : label.tag + "_" + tag, text);
    }

    private static String format(boolean isFmt, String format, Object... args) {
        if (format == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return isFmt ? format.replace("%{private}", "%").replace("%{public}", "%") : format;
        }
        Object[] shown = args.clone();
        Matcher m = SPEC.matcher(format);
        int index = 0;
        while (m.find() && index < shown.length) {
            if ("private".equals(m.group(1))) {
                shown[index] = "<private>";
            }
            index++;
        }
        String plain = format.replace("%{private}", "%").replace("%{public}", "%");
        try {
            return String.format(Locale.ROOT, plain, shown);
        } catch (IllegalFormatException e) {
            return plain;
        }
    }
}
