package crash;

/**
 * The app's handling of uncaught errors.
 */
public final class CrashHandler {
    private CrashHandler() {
    }

    /**
     * Looks at an uncaught error; true when it recognised (and logged) it.
     */
    public interface Filter {
        boolean filter(Thread thread, Throwable error);
    }
}
