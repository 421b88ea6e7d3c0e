package com.hihonor.mms.util;

import android.content.Context;
import android.os.Bundle;

/**
 * Another name of {@link EventReporter}, under which many screens report their events.
 */
public final class StatisticalHelper extends EventReporter {
    private StatisticalHelper() {
    }

    /** The time as the events carry it, "yyyy-MM-dd HH:mm:ss". */
    public static String formatTimestamp(long time) {
        return getCurTime(time);
    }

    /** Reports the event with the bundle's int values. */
    public static void report(Context context, int id, Bundle params) {
        reportEventMultiIntParams(context, id, params);
    }
}
