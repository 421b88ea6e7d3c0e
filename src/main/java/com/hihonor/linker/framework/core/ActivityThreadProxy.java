/*
 * Reaches hidden android.app.ActivityThread members by reflection to get the process's
 * ActivityThread object, its current Application, and the Instrumentation it holds. Each method
 * reports and logs any failure and returns null instead of throwing, so callers must check for
 * null.
 */
package com.hihonor.linker.framework.core;

import android.app.Application;
import android.app.Instrumentation;

import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.framework.utils.Reflector;
import com.hihonor.linker.utils.ExceptionReport;

public class ActivityThreadProxy {
    private static final String ACTIVITY_THREAD = "android.app.ActivityThread";
    private static final String TAG = "ActivityThreadProxy";

    public static Object currentActivityThread() {
        Object object = null;
        try {
            object = Reflector.forName(ACTIVITY_THREAD).createMethod("currentActivityThread").invoke();
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
            LogUtils.warn(TAG, "get currentActivityThread fail");
        }
        return object;
    }

    public static Application currentApplication() {
        Application app = null;
        try {
            app = Reflector.forName(ACTIVITY_THREAD).createMethod("currentApplication").invoke();
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
            LogUtils.warn(TAG, "get currentApplication fail");
        }
        return app;
    }


    /**
     * activityThread is expected to be the object from currentActivityThread(); a null or wrong
     * object makes the reflective call fail, which is reported and gives null.
     */
    public static Instrumentation getInstrumentation(Object activityThread) {
        Instrumentation instrumentation = null;
        try {
            instrumentation = Reflector.onInstance(activityThread).createMethod("getInstrumentation").invoke();
        } catch (Throwable throwable) {
            ExceptionReport.reportException(throwable);
            LogUtils.warn(TAG, "getInstrumentation fail");
        }
        return instrumentation;
    }
}
