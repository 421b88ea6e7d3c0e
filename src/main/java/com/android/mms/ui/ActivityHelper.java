package com.android.mms.ui;

/**
 * Helpers of the pages of the app; SafeInterfaceUtils is safe.util.SafeInterfaceUtils under the
 * name the navigators use.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    /** Finishes pages and reads intents without letting a bad parcel crash the app. */
    public static class SafeInterfaceUtils extends safe.util.SafeInterfaceUtils {
    }
}
