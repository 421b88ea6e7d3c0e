/*
 * Routes the app's log calls to HiLogWrapper under one fixed domain value, and sends audit entries
 * to HiLog.authPrintf. Verbose, info and debug output depends on logEnabled, while warn and error
 * calls always log. The static initializer calls setLogLevels(true), so every flag is on from
 * class load until setLogLevels(false) recomputes them.
 */
package app.media;

import android.content.Context;

import app.rcs.api.AppContextHolder;
import app.rcs.api.StringResIds;

import com.hihonor.android.app.HiLog;
import com.hihonor.android.app.HiLogLabel;
import com.hihonor.android.os.SystemPropertiesEx;

import rcs.HiLogWrapper;

import java.util.FormatterClosedException;
import java.util.IllegalFormatException;

public class LogUtils {
    /**
     * Read by setLogLevels(false). Because only the true branch ever writes it, after class load
     * it stays true.
     */
    private static boolean debugMode;
    private static boolean debuggable;
    private static boolean logEnabled;
    private static boolean moduleLogEnabled;
    private static boolean traceEnabled;

    static {
        setLogLevels(true);
    }

    public static final int logVerbose(String tag, String msg) {
        return logEnabled ? HiLogWrapper.info(218110209, tag, msg) : 0;
    }

    public static final int logVerboseFormat(String tag, String format, Object... args) {
        return logEnabled ? HiLogWrapper.infoFormatted(218110209, tag, format, args) : 0;
    }

    public static final int logWarn(String tag, String msg) {
        return HiLogWrapper.warn(218110209, tag, msg);
    }

    public static final int logErrorWithThrowable(String tag, String msg, Throwable th) {
        return HiLogWrapper.errorWithThrowable(218110209, tag, msg, th);
    }

    public static final int logErrorFormat(String tag, String format, Object... args) {
        return HiLogWrapper.errorFormatted(218110209, tag, format, args);
    }

    /**
     * Null becomes "". Values longer than 10 characters become "*****" plus their last five
     * characters, so "123456789012" becomes "*****89012"; shorter values are returned unchanged.
     */
    private static String maskSensitive(String value) {
        if (value == null) {
            return "";
        }
        return value.length() > 10 ? "*****" + value.substring(value.length() - 5) : value;
    }

    /**
     * Format errors do not propagate. A closed formatter yields a fixed text, and an invalid
     * pattern or argument yields a message that embeds the raw format.
     */
    protected static final String formatArgs(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (FormatterClosedException unused) {
            return "Formatter closed";
        } catch (IllegalFormatException unused2) {
            return "Exception in format Log >> " + format + "<< !!";
        }
    }

    public static final int logInfo(String TAG, String logString) {
        return logEnabled ? HiLogWrapper.infoMessage(218110209, TAG, logString) : 0;
    }

    public static final int logInfoFormat(String tag, String format, Object... args) {
        return logEnabled ? HiLogWrapper.infoMessageFormatted(218110209, tag, format, args) : 0;
    }

    /**
     * The false branch leaves debugMode unchanged. If debugMode is already true, logEnabled and
     * moduleLogEnabled stay true whatever the system properties say. debuggable is set when either
     * ro.debuggable or the vendor debug property reads "true".
     */
    public static void setLogLevels(boolean isEnableAbility) {
        if (isEnableAbility) {
            logEnabled = true;
            moduleLogEnabled = true;
            traceEnabled = true;
            debugMode = true;
            debuggable = true;
            return;
        }
        boolean systemDebuggable = false;
        logEnabled = debugMode || "true".equals(SystemPropertiesEx.get("msc.config.log", "false"));
        moduleLogEnabled = debugMode || "true".equals(SystemPropertiesEx.get("msc.config.module_log", "false"));
        if ("true".equals(SystemPropertiesEx.get("ro.debuggable", "false")) || "true".equals(SystemPropertiesEx.get("persist.sys.hihonor.debug.on", "false"))) {
            systemDebuggable = true;
        }
        debuggable = systemDebuggable;
    }

    /**
     * The format is the resource text plus "...%{public}s", and the content passes through
     * maskSensitive before logging. The label, app name and package arguments are fixed. The
     * context comes from AppContextHolder, so it must be set before this is called.
     */
    public static final int logAudit(String tag, int resId, String content) {
        Context context = AppContextHolder.getContext();
        String format = context.getString(resId) + "...%{public}s";
        String maskContent = maskSensitive(content);
        return HiLog.authPrintf(new HiLogLabel(0, 218110209, "Mms"), context.getString(StringResIds.app_label), "mms", "com.hihonor.mms", tag, format, new Object[]{maskContent});
    }

    public static final int logDebug(String tag, String msg) {
        return logEnabled ? HiLogWrapper.infoText(218110209, tag, msg) : 0;
    }

    public static final int logError(String tag, String msg) {
        return HiLogWrapper.error(218110209, tag, msg);
    }

    /**
     * Unlike the other formatted methods, this one builds the text itself with String.format
     * through formatArgs. An invalid pattern is logged as formatArgs' fallback message instead of
     * throwing.
     */
    public static final int logWarnFormat(String tag, String format, Object... args) {
        return HiLogWrapper.warn(218110209, tag, formatArgs(format, args));
    }
}
