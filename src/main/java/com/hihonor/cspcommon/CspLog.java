package com.hihonor.cspcommon;

import android.app.Application;
import android.content.res.Resources;
import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's log: every method writes through android.util.Log under the caller's tag. The format methods
 * take the "%{public}s" / "%{private}s" placeholders the callers use and format them as "%s". The short
 * names (a, p, r, ...) and the long ones are the levels the callers chose; each writes at the level named
 * below. The permission-usage methods log which permission (a string resource) a method used, and on what.
 */
public class CspLog {
    private static final String PERMISSION_TAG = "PermissionUsage";

    protected CspLog() {
    }

    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    // verbose
    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    // debug
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String format, Object... args) {
        d(tag, format(format, args));
    }

    public static void debugFormat(String tag, String format, Object... args) {
        d(tag, format(format, args));
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void p(String tag, String msg) {
        d(tag, msg);
    }

    public static void detail(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    // info
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    public static void a(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    /** Logs at info level; returns the bytes written, as android.util.Log does. */
    public static int logCsp(String tag, String msg) {
        return Log.i(tag, String.valueOf(msg));
    }

    public static void infoFormat(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    public static void infoFormatted(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    public static void infoWithArgs(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    public static void infoWithFormat(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    public static void iFormat(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    public static void logFormat(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    public static void logFormatInfo(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    public static void logInfoArgs(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    public static void j(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    public static void printf(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    // warn
    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void warning(String tag, String msg) {
        w(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        w(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        w(tag, msg);
    }

    public static void warnFormat(String tag, String format, Object... args) {
        w(tag, format(format, args));
    }

    public static void wFormat(String tag, String format, Object... args) {
        w(tag, format(format, args));
    }

    public static void logWarnArgs(String tag, String format, Object... args) {
        w(tag, format(format, args));
    }

    public static void f(String tag, String format, Object... args) {
        w(tag, format(format, args));
    }

    // error
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void error(String tag, String format, Object... args) {
        e(tag, format(format, args));
    }

    public static void errorWithFormat(String tag, String format, Object... args) {
        e(tag, format(format, args));
    }

    public static void errorWithCause(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void errorWithException(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void r(String tag, String msg) {
        e(tag, msg);
    }

    // permission usage: method, the permission's description (string resource), what it was used on
    public static void logPermission(String method, int permissionResId, String target) {
        Log.i(PERMISSION_TAG, method + " uses " + permissionName(permissionResId) + " on " + target);
    }

    public static void logPermissionUsage(String method, int permissionResId, String target) {
        logPermission(method, permissionResId, target);
    }

    public static void logEvent(String method, int permissionResId, String target) {
        logPermission(method, permissionResId, target);
    }

    public static void logSensitive(String method, int permissionResId, String target) {
        logPermission(method, permissionResId, target);
    }

    public static void recordFileAccess(String method, int permissionResId, String target) {
        logPermission(method, permissionResId, target);
    }

    public static void o(String method, int permissionResId, String target) {
        logPermission(method, permissionResId, target);
    }

    private static String permissionName(int resId) {
        Application app = android.app.ActivityThread.currentApplication();
        if (app != null) {
            try {
                return app.getString(resId);
            } catch (Resources.NotFoundException ex) {
                Log.w(PERMISSION_TAG, "unknown permission resource 0x" + Integer.toHexString(resId));
            }
        }
        return "0x" + Integer.toHexString(resId);
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        String plain = format.replace("%{public}", "%").replace("%{private}", "%");
        try {
            return String.format(java.util.Locale.ROOT, plain, args);
        } catch (IllegalFormatException ex) {
            StringBuilder sb = new StringBuilder(plain);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }
}
