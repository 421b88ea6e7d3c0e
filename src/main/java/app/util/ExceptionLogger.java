/*
 * Writes an exception's message and stack trace to the Android error log under the given tag.
 */
package app.util;

import android.util.Log;

public class ExceptionLogger {
    public static void logException(String tag, String logMessage, Exception exception) {
        String msg = (logMessage == null ? "" : logMessage);
        // A null log text or exception message becomes an empty string, but the exception itself
        // must be non-null.
        String errorMessage = exception.getMessage() == null ? "" : exception.getMessage();
        Log.e(tag, "isReleaseMode:true");
        Log.e(tag, "exception.getMessage():" + errorMessage);
        msg += errorMessage;
        exception.printStackTrace();
        Log.e(tag, msg);
    }
}
