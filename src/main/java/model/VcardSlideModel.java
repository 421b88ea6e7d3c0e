package model;

import android.content.Context;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A calendar event (vCalendar) attached to a slide.
 */
public class VcardSlideModel extends MediaPart {
    public VcardSlideModel(Context context, Uri uri) {
        this(context, null, null, uri);
    }

    public VcardSlideModel(Context context, String contentType, String src, Uri uri) {
        super(context, TAG_VCALENDAR, contentType, src, uri);
    }

    /**
     * The event's summary, start, end and location, in that order; a missing one is empty.
     */
    public String[] getVcardDetails() {
        String[] details = {"", "", "", ""};
        String[] keys = {"SUMMARY", "DTSTART", "DTEND", "LOCATION"};
        byte[] content = getData();
        if (content == null) {
            return details;
        }
        for (String line : new String(content, StandardCharsets.UTF_8).split("\r?\n")) {
            String upper = line.toUpperCase(Locale.ROOT);
            for (int i = 0; i < keys.length; i++) {
                if (details[i].isEmpty() && (upper.startsWith(keys[i] + ":") || upper.startsWith(keys[i] + ";"))) {
                    details[i] = TextSlideModel.valueOf(line);
                }
            }
        }
        return details;
    }
}
