package localsearch.perf;

import com.hihonor.cspcommon.CspLog;

/**
 * Performance trace lines: what took place, under the scene's id, at the given level
 * (0 info, 1 warning, other error).
 */
public final class PerfLogUtil {
    private static final String TAG = "MmsPerf";

    private PerfLogUtil() {
    }

    public static void writeLog(int level, int sceneId, String message) {
        String line = sceneId + ": " + message;
        if (level == 0) {
            CspLog.i(TAG, line);
        } else if (level == 1) {
            CspLog.w(TAG, line);
        } else {
            CspLog.e(TAG, line);
        }
    }
}
