package com.hihonor.mms.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Dates of messages.
 */
public final class MmsDateUtils {
    private MmsDateUtils() {
    }

    /**
     * Dates as read out.
     */
    public static final class Formatter {
        private Formatter() {
        }

        /** The date written out in words ("May 1, 2024"), for a screen reader. */
        public static String getDateDescription(Context context, long date) {
            return DateUtils.formatDateTime(context, date,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
    }
}
