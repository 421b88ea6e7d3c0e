/*
 * Sends error, warning and info messages to a log adaptor when the adaptor class named in the
 * constructor is present at runtime, and to android.util.Log otherwise. The class is looked for
 * once, when the single shared instance is built, and each log method branches on the stored
 * result.
 */
package app.log;

import android.util.Log;

public class AppLogger {
    public static final AppLogger instance = new AppLogger();
    /**
     * Set only in the constructor and read by every log method, so the choice of log target is
     * fixed for the life of the process.
     */
    private boolean logAdaptorAvailable;

    private AppLogger() {
        try {
            // Looking the class up by name means its absence shows up as a ClassNotFoundException,
            // which falls back to android.util.Log instead of failing at load time.
            Class.forName("com.huawei.appgallery.log.LogAdaptor");
            logAdaptorAvailable = true;
        } catch (ClassNotFoundException classNotFoundException) {
            logAdaptorAvailable = false;
        }
    }

    public void logError(String tag, String msg) {
        if (logAdaptorAvailable) {
            LogAdaptorHolder.adaptor.e(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    public void logErrorWithCause(String tag, String msg, Throwable throwable) {
        if (logAdaptorAvailable) {
            LogAdaptorHolder.adaptor.e(tag, msg, throwable);
        } else {
            Log.e(tag, msg, throwable);
        }
    }

    public void logInfo(String tag, String msg) {
        if (logAdaptorAvailable) {
            LogAdaptorHolder.adaptor.i(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public void logWarn(String tag, String msg) {
        if (logAdaptorAvailable) {
            LogAdaptorHolder.adaptor.w(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }
}
