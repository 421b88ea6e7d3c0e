/*
 * Keeps one process-wide Context in a static field and hands it back on request.
 * initApplicationContext must run first: it stores the application context when one exists, else
 * the context passed in. getApplicationContext then reads that field.
 */
package com.hihonor.linker.sms.block.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 上下文的工具类
 *
 */
public class ContextUtils {
    private static final String TAG = Constant.LogTag.PRE_TAG + ContextUtils.class.getSimpleName();
    @SuppressLint({"StaticFieldLeak"})
    private static Context sContext;

    /**
     * 获取Application Context
     *
     * @return applicationContext
     */
    public static Context getApplicationContext() {
        // Reads the static field with no null check, so initApplicationContext must have run
        // before this. If the stored context reports no application context, the stored context
        // itself is returned.
        if (sContext.getApplicationContext() == null) {
            return sContext;
        }
        return sContext.getApplicationContext();
    }

    /**
     * 初始化Application Context
     *
     * @param context
     */
    public static void initApplicationContext(Context context) {
        if (context.getApplicationContext() != null) {
            sContext = context.getApplicationContext();
        } else {
            sContext = context;
        }
    }
}
