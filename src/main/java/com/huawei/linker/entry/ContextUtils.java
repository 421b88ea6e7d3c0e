/*
 * Holds one host Context for the whole process and checks whether a Context belongs to the main
 * process by comparing its package name with the process name, which is cached on first use.
 */
package com.huawei.linker.entry;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class ContextUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context hostContext;

    private static String processName;

    public static Context getHostContext() {
        return hostContext;
    }

    private static String getProcessName() {
        return Application.getProcessName();
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            throw new IllegalStateException("hostContext is Null");
        } else {
            if (TextUtils.isEmpty(processName)){
                processName = getProcessName();
            }

            return context.getPackageName().equals(processName);
        }
    }

    /**
     * Only the first call takes effect; later calls leave the stored Context as it is.
     */
    public static void setHostContext(Context context) {
        if (hostContext == null) {
            hostContext = context;
        }
    }
}
