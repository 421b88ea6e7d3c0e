package localsearch;

import localsearch.perf.PerfLogUtil;

/**
 * Another name of {@link PerfLogUtil}, reached through its companion.
 */
public final class TraceLogger {
    public static final Companion Companion = new Companion();

    private TraceLogger() {
    }

    /** The logging member of TraceLogger. */
    public static final class Companion {
        private Companion() {
        }

        public void log(int level, int sceneId, String message) {
            PerfLogUtil.writeLog(level, sceneId, message);
        }
    }
}
