package localsearch;

import android.net.Uri;

import com.hihonor.cspcommon.CspLog;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The search thread: searches and the cache loads that go with them run here, one at a time, off
 * the main thread and apart from the general background pool.
 */
public final class LocalSearchExecutor {
    private static final String TAG = "LocalSearchExecutor";
    private static final ScheduledExecutorService SEARCH_THREAD = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MmsLocalSearch");
        thread.setDaemon(true);
        return thread;
    });
    private static final LocalSearchExecutor INSTANCE = new LocalSearchExecutor();

    private LocalSearchExecutor() {
    }

    public static LocalSearchExecutor getInstance() {
        return INSTANCE;
    }

    public static Future<?> submit(Runnable task) {
        return schedule(task, 0);
    }

    static Future<?> schedule(Runnable task, long delayMillis) {
        return SEARCH_THREAD.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                CspLog.e(TAG, "search task failed", e);
            }
        }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }

    /** A request for the source's data, to start with a loader. */
    public Request createRequest(SearchJob.SearchSource source) {
        return new Request(source);
    }

    /**
     * One run of a search source: its data, and the key, token and uri that name it.
     */
    public static final class Request {
        private final SearchJob.SearchSource source;

        Request(SearchJob.SearchSource source) {
            this.source = source;
        }

        Object load() {
            return source.load();
        }

        public String getKey() {
            return source.getKey();
        }

        public int getToken() {
            return source.getToken();
        }

        public Uri getUri() {
            return source.getUri();
        }
    }
}
