/*
 * Logs under one fixed HiLog tag and domain, and puts the caller's tag into the message as "tag -
 * " before handing it to HiLogWrapper. The static initializer sets enabled, so info, debug and
 * verbose output is on from class load, while the error and warn methods do not check that flag.
 * Only errorFormatted formats text here; the other formatted methods pass the pattern and
 * arguments through to HiLog.
 */
package rcs;

import java.util.Locale;
import java.util.MissingFormatArgumentException;

public class RcsLog {
    private static final int IT_RCS_DOMAIN = 218110210;
    private static volatile int logLevel = 1;
    private static boolean enabled = false;
    private static boolean debugEnabled = false;
    private static boolean errorEnabled = false;
    private static boolean infoEnabled = false;
    private static final String LINE_SEPARATOR = System.lineSeparator();

    static {
        initialize();
    }

    public static final int info(String tag, String message) {
        int ret = 0;

        if (RcsLog.enabled) {
            // The prefix keeps the message non-empty, so info("X", "") still logs "X - ", and a
            // null tag yields "null - ".
            ret = HiLogWrapper.info(IT_RCS_DOMAIN, "RCS_SUPPORT", withPrefix(tag) + message);
        }
        return ret;
    }

    public static final int infoFormatted(String tag, String message, Object... args) {
        int ret = 0;
        if (RcsLog.enabled) {
            ret = HiLogWrapper.infoFormatted(IT_RCS_DOMAIN, "RCS_SUPPORT", withPrefix(tag) + message, args);
        }
        return ret;
    }

    private static String withPrefix(String tag) {
        return tag + " - ";
    }

    public static final int error(String tag, String message) {
        return HiLogWrapper.error(IT_RCS_DOMAIN, "RCS_SUPPORT", withPrefix(tag) + message);
    }

    public static final int errorFormatted(String tag, String message, Object... args) {
        // The text reaches HiLogWrapper already formatted and with no args, so format errors are
        // caught here rather than in HiLog.
        return HiLogWrapper.error(IT_RCS_DOMAIN, "RCS_SUPPORT", withPrefix(tag) +
                format(message, args));
    }

    /**
     * Formats with Locale.ROOT so the output does not depend on the device locale. A bad pattern
     * never throws: format("a %s %s", "x") returns "MissingFormatArgumentException in format Log
     * >> a %s %s<< !!".
     */
    private static final String format(String message, Object... args) {
        String result;
        try {
            result = String.format(Locale.ROOT, message, args);
        } catch (MissingFormatArgumentException e) {
            result = "MissingFormatArgumentException in format Log >> " + message + "<< !!";
        } catch (Exception e2) {
            result = "Exception in format Log >> " + message + "<< !!";
        }
        return result;
    }

    public static final int debug(String tag, String message) {
        int ret = 0;
        if (RcsLog.enabled) {
            ret = HiLogWrapper.infoMessage(IT_RCS_DOMAIN, "RCS_SUPPORT", withPrefix(tag) + message);
        }
        return ret;
    }

    public static final int debugFormatted(String tag, String message, Object... args) {
        int ret = 0;
        if (RcsLog.enabled) {
            ret = HiLogWrapper.infoMessageFormatted(IT_RCS_DOMAIN, "RCS_SUPPORT", withPrefix(tag) + message, args);
        }
        return ret;
    }

    /**
     * Runs from the static initializer; calling it again just sets the same flags to true once
     * more.
     */
    public static void initialize() {
        setEnabled(true);
    }

    private static void setEnabled(boolean set) {
        if (set) {
            debugEnabled = true;
            enabled = true;
            errorEnabled = true;
            infoEnabled = true;
            return;
        }
        infoEnabled = false;
        initialize();
    }

    public static final int verbose(String tag, String message) {
        int ret = 0;
        if (RcsLog.enabled) {
            ret = HiLogWrapper.infoText(IT_RCS_DOMAIN, "RCS_SUPPORT", withPrefix(tag) + message);
        }
        return ret;
    }

    public static final int warn(String tag, String message) {
        return HiLogWrapper.warn(IT_RCS_DOMAIN, "RCS_SUPPORT", withPrefix(tag) + message);
    }

    public static final int warnFormatted(String tag, String message, Object... args) {
        return HiLogWrapper.warnFormatted(IT_RCS_DOMAIN, "RCS_SUPPORT", withPrefix(tag) + message, args);
    }
}
