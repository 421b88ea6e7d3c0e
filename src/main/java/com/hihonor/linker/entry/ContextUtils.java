package com.hihonor.linker.entry;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

/**
 * ContextUtils is Util of getting context from host
 */
public class ContextUtils {
    /**
     * This static field keeps whatever context is set first for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context hostContext;

    /**
     * Cached after the first non-empty lookup. While it stays empty, every isMainProcess call
     * queries ActivityManager again.
     */
    private static String processName;

    /**
     * get host context
     *
     * @return context
     */
    public static Context getHostContext() {
        return hostContext;
    }

    /**
     * get the process name of hostContext
     *
     * @param hostContext host context
     * @return process name
     */
    private static String getProcessName(Context hostContext) {
        // Stays empty when no running process matches this pid or the match has no name.
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) hostContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am
                .getRunningAppProcesses()) {
            if (info.pid == pid) {
                if (!TextUtils.isEmpty(info.processName)) {
                    processName = info.processName;
                }
                break;
            }
        }
        return processName;
    }

    /**
     * is main process of hostContext
     *
     * @param hostContext host context
     * @return is or not main process
     */
    public static boolean isMainProcess(Context hostContext) {
        boolean isMainProcess = false;
        // A null context throws instead of returning false.
        if (hostContext == null) {
            throw new IllegalStateException("hostContext is Null");
        } else {
            if (TextUtils.isEmpty(processName)) {
                processName = getProcessName(hostContext);
            }
            String packageName = hostContext.getPackageName();
            // An app's default process is named after its package, so a name like "pkg:remote"
            // counts as not main.
            isMainProcess = packageName.equals(processName);
        }
        return isMainProcess;
    }

    /**
     * whether the current thread is the main thread
     *
     * @return Is Main Thread or not
     */
    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * set host context if it is not set yet
     *
     * @param context host context
     */
    public static void setHostContext(Context context) {
        // Only the first non-null context is kept and later ones are ignored. A null argument
        // leaves the field open for a later call.
        if (hostContext == null) {
            hostContext = context;
        }
    }
}
