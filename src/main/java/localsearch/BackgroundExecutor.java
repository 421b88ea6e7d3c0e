package localsearch;

import android.os.SystemClock;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.MainHandler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background threads: a pool for database and file work (the executor AsyncTasks run on),
 * and a single thread for callbacks that must keep their order. A TimedRunnable hears when it ran
 * longer than it should. Loader runs a search job's requests one at a time, the newest replacing a
 * waiting one.
 */
public final class BackgroundExecutor {
    private static final String TAG = "BackgroundExecutor";
    private static final long TIME_LIMIT_MILLIS = 3000L;
    private static final int POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static final ExecutorService POOL = Executors.newFixedThreadPool(POOL_SIZE, namedThreads("MmsBackground"));
    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(namedThreads("MmsCallback"));

    private BackgroundExecutor() {
    }

    private static ThreadFactory namedThreads(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * Runs the task on the pool. A TimedRunnable that takes longer than three seconds is told so.
     */
    public static void execute(Runnable task) {
        if (task == null) {
            return;
        }
        POOL.execute(() -> {
            long start = SystemClock.elapsedRealtime();
            try {
                task.run();
            } catch (RuntimeException e) {
                CspLog.e(TAG, "background task failed", e);
            }
            long duration = SystemClock.elapsedRealtime() - start;
            if (task instanceof TimedRunnable && duration > TIME_LIMIT_MILLIS) {
                ((TimedRunnable) task).onTimeExceeded(duration);
            }
        });
    }

    /** The pool, for AsyncTask.executeOnExecutor. */
    public static Executor getExecutor() {
        return POOL;
    }

    public static Executor getInstance() {
        return POOL;
    }

    public static Executor getTaskExecutor() {
        return POOL;
    }

    /** One thread: callbacks handed here run one after the other, in order. */
    public static Executor getCallbackExecutor() {
        return CALLBACKS;
    }

    /**
     * Runs a search job's requests on the search thread and hands each result to the job on the
     * main thread. Starting a request drops the one still waiting; one that runs is let finish, but
     * its result is dropped when a newer request has started.
     */
    public static final class Loader {
        private final SearchJob job;
        private final Object lock = new Object();
        private Future<?> pending;
        private int generation;

        Loader(SearchJob job) {
            this.job = job;
        }

        /**
         * Starts the request after the delay, in milliseconds.
         */
        public void start(int delayMillis, LocalSearchExecutor.Request request) {
            if (request == null) {
                return;
            }
            final int current;
            synchronized (lock) {
                if (pending != null) {
                    pending.cancel(false);
                }
                current = ++generation;
                job.setBusy(true);
                pending = LocalSearchExecutor.schedule(() -> run(request, current), delayMillis);
            }
        }

        /** Drops the waiting request and any result still to come. */
        public void cancel() {
            synchronized (lock) {
                if (pending != null) {
                    pending.cancel(false);
                    pending = null;
                }
                generation++;
                job.setBusy(false);
            }
        }

        private void run(LocalSearchExecutor.Request request, int current) {
            Object data = request.load();
            android.database.Cursor cursor = job.buildCursor(request.getUri(), request.getToken(), request.getKey(), data);
            MainHandler.getMainHandler().post(() -> {
                synchronized (lock) {
                    if (current != generation) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return;
                    }
                    pending = null;
                    job.setBusy(false);
                }
                job.deliver(request.getToken(), cursor);
            });
        }
    }
}
