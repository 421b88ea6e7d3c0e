/*
 * Runs Runnables on the calling thread, on a shared background pool or on the main looper, chosen
 * by ThreadType in runOnThread. The pool keeps one core thread, grows to 50, and lets idle extra
 * threads exit after 30 seconds. UI tasks are posted through a lazily created main-thread Handler.
 */
package com.huawei.linker.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread util of some common
 */
public class ThreadUtils {
    private static final String TAG = "ThreadUtils";

    private static final int KEEP_ALIVE_TIME = 30;
    /**
     * A SynchronousQueue holds no tasks, so each submission needs an idle or new thread; with all
     * 50 busy, the task is rejected, logged and dropped. Threads are named A2P, are non-daemon,
     * and log uncaught exceptions with their id.
     */
    private static final Executor DEFAULT_EXECUTOR = new ThreadPoolExecutor(1, 50, KEEP_ALIVE_TIME,
        TimeUnit.SECONDS, new SynchronousQueue<>(), (ThreadFactory) (@NonNull Runnable runnable) -> {
        Thread newThread = new Thread(runnable, "A2P");
        newThread.setUncaughtExceptionHandler((Thread thread, Throwable throw_) -> {
            Log.w(TAG, "Thread-" + thread.getId() + "; error.");
        });
        newThread.setDaemon(false);
        return newThread;
    }, (Runnable rejectRunnable, ThreadPoolExecutor threadPoolExecutor) -> Log.e(TAG,
        "ERROR!!! task queue full, task discarded"));

    private static volatile Handler mainHandler = null;

    /**
     * Enum static to set task run thread.
     */
    public enum ThreadType {
        CURRENT_THREAD, /* task run current thread */
        UI_THREAD, /* task run UI thread */
        BACKGROUND_THREAD, /* task run background thread */
    }

    /**
     * Is main thread.
     *
     * @return boolean
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Run on thread.
     *
     * @param task Runnable
     * @param threadType threadType
     */
    public static void runOnThread(Runnable task, ThreadType threadType) {
        if (threadType == ThreadType.CURRENT_THREAD) {
            // Runs synchronously, so the task's exceptions reach the caller.
            task.run();
        } else if (threadType == ThreadType.BACKGROUND_THREAD) {
            DEFAULT_EXECUTOR.execute(task);
        } else if (threadType == ThreadType.UI_THREAD) {
            runOnUiThread(task);
        } else {
            // A null threadType fails every comparison and ends here, so it is logged rather than
            // thrown.
            Log.w(TAG, "Thread type not support: " + threadType);
        }
    }

    /**
     * Run on UI thread.
     *
     * @param runnable Runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Posting is used even on the main thread, so the task runs later rather than inline.
        mainHandler.post(runnable);
    }
}
