package security;

import com.hihonor.cspcommon.CspLog;

/**
 * What to do when the system refused an operation for lack of permission.
 */
public final class SecurityExceptionHandler {
    private static final String TAG = "SecurityExceptionHandler";

    private SecurityExceptionHandler() {
    }

    /**
     * Logs the refusal; true when it needs nothing more from the caller, which is so when the
     * refusal is known (an exception is given), false when the caller has to report it itself.
     */
    public static boolean handle(SecurityException exception) {
        if (exception == null) {
            return false;
        }
        CspLog.w(TAG, "operation refused: " + exception.getMessage());
        return true;
    }
}
