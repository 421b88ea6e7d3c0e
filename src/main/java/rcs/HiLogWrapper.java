/*
 * Forwards log lines to HiLog at info, warning or error level, and returns 0 without logging when
 * the tag or message is empty; otherwise it returns whatever HiLog returns. Each level has three
 * forms. The plain form sends an empty argument array. The throwable form appends the throwable's
 * toString to the message. The formatted form hands the pattern and arguments to HiLog untouched.
 * RcsLog calls these with a fixed tag and domain.
 */
package rcs;

import android.text.TextUtils;

import com.hihonor.android.app.HiLog;

public class HiLogWrapper {
    /**
     * TextUtils.isEmpty treats null as empty, so a null tag or message also returns 0 without
     * logging.
     */
    public static int info(int domainId, String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return 0;
        }
        // An empty array is passed rather than null, so HiLog gets the message as a pattern with
        // no arguments.
        return HiLog.i(domainId, tag, false, message, new Object[0]);
    }

    /**
     * Also skips logging entirely when throwable is null. It is appended after one space as
     * its toString, so "open failed" logs as "open failed java.io.IOException: ..." with no stack
     * trace.
     */
    public static int infoWithThrowable(int domainId, String tag, String message, Throwable throwable) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message) || throwable == null) {
            return 0;
        }
        return HiLog.i(domainId, tag, false, message + " " + throwable.toString(), new Object[0]);
    }

    /**
     * The message goes to HiLog as a pattern with args unformatted. A null array drops the line,
     * while an empty array still logs.
     */
    public static int infoFormatted(int domainId, String tag, String message, Object... args) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message) || args == null) {
            return 0;
        }
        return HiLog.i(domainId, tag, false, message, args);
    }

    /**
     * Error-level counterpart of info, with the same empty-input rule.
     */
    public static int error(int domainId, String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return 0;
        }
        return HiLog.e(domainId, tag, false, message, new Object[0]);
    }

    /**
     * Follows the rules of infoWithThrowable but logs at error level, so a null throwable also
     * drops the line.
     */
    public static int errorWithThrowable(int domainId, String tag, String message, Throwable throwable) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message) || throwable == null) {
            return 0;
        }
        return HiLog.e(domainId, tag, false, message + " " + throwable.toString(), new Object[0]);
    }

    /**
     * Error-level counterpart of infoFormatted, so a null args array drops the line.
     */
    public static int errorFormatted(int domainId, String tag, String message, Object... args) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message) || args == null) {
            return 0;
        }
        return HiLog.e(domainId, tag, false, message, args);
    }

    /**
     * Makes the same checks and the same HiLog.i call as info; RcsLog.debug and debugFormatted go
     * through this pair.
     */
    public static int infoMessage(int domainId, String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return 0;
        }
        return HiLog.i(domainId, tag, false, message, new Object[0]);
    }

    public static int infoMessageFormatted(int domainId, String tag, String message, Object... args) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message) || args == null) {
            return 0;
        }
        return HiLog.i(domainId, tag, false, message, args);
    }

    /**
     * Also identical to info in behaviour; RcsLog.verbose goes through it.
     */
    public static int infoText(int domainId, String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return 0;
        }
        return HiLog.i(domainId, tag, false, message, new Object[0]);
    }

    public static int infoTextFormatted(int domainId, String tag, String message, Object... args) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message) || args == null) {
            return 0;
        }
        return HiLog.i(domainId, tag, false, message, args);
    }

    public static int warn(int domainId, String tag, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return 0;
        }
        return HiLog.w(domainId, tag, false, message, new Object[0]);
    }

    /**
     * Warning-level form of infoWithThrowable; the throwable's toString is appended after one
     * space.
     */
    public static int warnWithThrowable(int domainId, String tag, String message, Throwable throwable) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message) || throwable == null) {
            return 0;
        }
        return HiLog.w(domainId, tag, false, message + " " + throwable.toString(), new Object[0]);
    }

    /**
     * Warning-level form of infoFormatted; RcsLog.warnFormatted passes its args through here still
     * unformatted.
     */
    public static int warnFormatted(int domainId, String tag, String message, Object... args) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message) || args == null) {
            return 0;
        }
        return HiLog.w(domainId, tag, false, message, args);
    }
}
