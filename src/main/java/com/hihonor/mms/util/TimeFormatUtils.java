package com.hihonor.mms.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Times as the voice assistant's cards show them.
 */
public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    /**
     * The formats of the cards.
     */
    public static final class Formatter {
        private Formatter() {
        }

        /** "2024-05-01 09:30", in the calendar's time zone. */
        public static String format(Calendar time) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
            format.setTimeZone(time.getTimeZone());
            return format.format(time.getTime());
        }
    }
}
