package com.huawei.appgallery.log;

import android.util.Log;

/**
 * Stand-in for the log adaptor of the app store's log library (outside library, not built here):
 * writes to the Android log under a tag of its own.
 */
public class LogAdaptor {
    private final String module;

    public LogAdaptor(String module) {
        this.module = module;
    }

    private String tag(String tag) {
        return module + "_" + tag;
    }

    public void e(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public void e(String tag, String msg, Throwable throwable) {
        Log.e(tag(tag), msg, throwable);
    }

    public void i(String tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag(tag), msg);
    }
}
