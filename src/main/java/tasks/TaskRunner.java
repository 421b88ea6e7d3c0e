package tasks;

import localsearch.BackgroundExecutor;

/**
 * Runs the work a broadcast receiver hands off, on the background pool, so that onReceive returns at
 * once.
 */
public final class TaskRunner {
    private TaskRunner() {
    }

    public static void run(Runnable task) {
        BackgroundExecutor.execute(task);
    }
}
