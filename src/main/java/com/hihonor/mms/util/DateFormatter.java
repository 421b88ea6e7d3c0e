/*
 * Formats a calendar day as a localized date string that shows the year, using the default time
 * zone and locale.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {
    public static String formatDate(Context context, int year, int month, int date) {
        Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.set(Calendar.YEAR, year);
        // Month is zero-based, as Calendar.MONTH expects, so 0 gives January; hour, minute and
        // second keep the current time of day because they are not reset.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, date);

        long time = calendar.getTimeInMillis();
        StringBuilder stringBuilder = new StringBuilder(50);
        Formatter f = new Formatter(stringBuilder, Locale.getDefault());
        // Passing the same instant as start and end makes formatDateRange render a single date
        // rather than a range.
        return DateUtils.formatDateRange(
                context,
                f,
                time,
                time,
                DateUtils.FORMAT_SHOW_YEAR,
                null).toString();
    }
}
