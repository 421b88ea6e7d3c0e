package concurrent;

import java.util.concurrent.Executor;

import localsearch.BackgroundExecutor;

/**
 * The app's background pool, under the name the satellite screens use.
 */
public final class ThreadPoolManager {
    private ThreadPoolManager() {
    }

    public static Executor getExecutor() {
        return BackgroundExecutor.getExecutor();
    }
}
