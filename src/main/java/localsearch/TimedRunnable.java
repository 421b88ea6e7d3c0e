package localsearch;

/**
 * A background task that is told when it ran longer than the executor allows.
 */
public interface TimedRunnable extends Runnable {
    void onTimeExceeded(long durationMillis);

    /** The weight the task gives itself among the background work (a lock or unlock: 100). */
    long getPriority();
}
