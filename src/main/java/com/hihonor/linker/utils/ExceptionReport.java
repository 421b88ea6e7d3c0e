/*
 * Turns a Throwable into a short text record: the exception's own string plus up to three of its
 * top stack frames. The record is put into an ordered map together with the event id and the frame
 * taken as the requesting method. Errors raised while doing this are caught and logged.
 */
package com.hihonor.linker.utils;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 异常上报
 *
 */
public class ExceptionReport {
    /**
     * 异常监测的事件ID
     */
    public static final String EXCEPTION_MONITOR = "exception_monitor";
    private static final String TAG = "ExceptionReport";
    private static final String EVENT_NAME = "eventName";
    private static final String LF = "\n";

    /**
     * 上报异常信息
     *
     * @param e e
     */
    public static void reportException(Throwable e) {
        try {
            Log.w(TAG, "reportException: " + e);
            // Takes the frame at a fixed depth (3) of the current thread's stack and records it as
            // the requesting method; calling this through an extra wrapper would shift which frame
            // that is.
            String requestMethodName = String.valueOf(Thread.currentThread().getStackTrace()[3]);
            StringBuilder stringBuilder = new StringBuilder();
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            stringBuilder.append(e);
            // Appends at most the top three frames; for example, a trace with two frames appends
            // both and skips index 2.
            for (int i = 0; i <= 2; ++i) {
                if (i < stackTraceElements.length) {
                    stringBuilder.append(LF).append(stackTraceElements[i].toString());
                }
            }
            Map<String, String> argument = new LinkedHashMap<>();
            argument.put(EVENT_NAME, EXCEPTION_MONITOR);
            argument.put("requestMethod", requestMethodName);
            argument.put("exceptionMsg", String.valueOf(stringBuilder));
        } catch (Throwable throwable) {
            // Logs the original exception, not the one thrown here.
            Log.e(TAG, "reportException error: " + e);
        }
    }
}
