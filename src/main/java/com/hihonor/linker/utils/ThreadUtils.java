package com.hihonor.linker.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Tool class for thread management
 */
public class ThreadUtils {

    private static final String TAG = "ThreadUtils";

    private static final int KEEP_ALIVE_TIME = 30;

    /**
     * The pool grows from 1 to 50 threads, and idle threads beyond the first exit after 30
     * seconds. SynchronousQueue holds no tasks, so once all 50 threads are busy a new task goes
     * straight to the rejection handler, which only logs it and drops it.
     */
    private static final Executor DEFAULT_EXECUTOR = new ThreadPoolExecutor(1, 50,
        KEEP_ALIVE_TIME, TimeUnit.SECONDS, new SynchronousQueue<>(),
        runnable -> {
            Thread thread = new Thread(runnable, "A2P");
            thread.setDaemon(false);
            return thread;
        },
        (runnable, executor)
            -> Log.e(TAG,"ERROR!!! task queue full, task discarded"));

    private static volatile Handler mainHandler = null;

    /**
     * The thread to use when executing the {@link Runnable}.
     */
    public enum ThreadType {
        /**
         * Execute on current thread.
         */
        CURRENT_THREAD,
        /**
         * Execute on main UI thread.
         */
        UI_THREAD,
        /**
         * Execute on background thread.
         */
        BACKGROUND_THREAD
    }

    /**
     * check is current thread is main thread or not
     * @return boolean
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Run the runnable on the specified thread.
     * @param runnable The runnable to execute.
     * @param type The thread to use when executing the runnable.
     */
    public static void runOnThread(Runnable runnable, ThreadType type) {
        if (type == ThreadType.CURRENT_THREAD) {
            runnable.run();
        } else if (type == ThreadType.BACKGROUND_THREAD) {
            // Under saturation the task is dropped without notice to the caller; see
            // DEFAULT_EXECUTOR.
            DEFAULT_EXECUTOR.execute(runnable);
        } else if (type == ThreadType.UI_THREAD) {
            runOnUiThread(runnable);
        } else {
            // The three enum values are all handled above, so this runs only for a null type, and
            // the runnable is never run.
            Log.w(TAG, "Thread type not support: " + type);
        }
    }

    /**
     * Run the runnable on the main UI thread.
     * @param runnable The runnable to execute.
     */
    public static void runOnUiThread(Runnable runnable) {
        // The handler is created on first use and bound to the main looper. Posting always queues
        // the runnable, so even a caller already on the main thread gets it later, not inline.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

}
