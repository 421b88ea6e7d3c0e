package com.android.mms;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import model.VcardSlideModel;

/**
 * Writes calendar events (vCalendar files) out as text, for a chat that carries text only.
 */
public class EventsTextBuilder {
    /**
     * One paragraph per event: its summary, its start and end, its location.
     *
     * @param maxLength the longest text to give, or a negative value for no limit
     */
    public static String build(List<Uri> eventUris, Context context, long maxLength) {
        StringBuilder sb = new StringBuilder();
        if (eventUris == null || context == null) {
            return "";
        }
        for (Uri uri : eventUris) {
            String[] details = new VcardSlideModel(context, uri).getVcardDetails();
            StringBuilder event = new StringBuilder();
            appendLine(event, details[0]);
            if (!TextUtils.isEmpty(details[1]) || !TextUtils.isEmpty(details[2])) {
                appendLine(event, details[1] + (TextUtils.isEmpty(details[2]) ? "" : " - " + details[2]));
            }
            appendLine(event, details[3]);
            if (event.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(event);
        }
        if (maxLength >= 0 && sb.length() > maxLength) {
            sb.setLength((int) maxLength);
        }
        return sb.toString();
    }

    private static void appendLine(StringBuilder sb, String line) {
        if (!TextUtils.isEmpty(line)) {
            sb.append(line).append('\n');
        }
    }
}
