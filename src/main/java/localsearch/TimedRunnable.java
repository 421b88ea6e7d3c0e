package localsearch;

/**
 * A background task that is told when it ran longer than the executor allows.
 */
public interface TimedRunnable extends Runnable {
    void onTimeExceeded(long durationMillis);
}
