package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The emojis of the smiley panel: all of them, or the page given; getHistory lists those the user
 * sent last (read from the messages sent).
 */
public class EmojiHistoryAdapter extends EmojiAdapter {
    /** The emoji blocks the panel shows: smileys, pictographs, transport and symbols. */
    private static final int[][] EMOJI_RANGES = {
        {0x1F600, 0x1F64F}, {0x1F300, 0x1F5FF}, {0x1F680, 0x1F6FF}, {0x2600, 0x26FF}
    };

    private static final int MAX_HISTORY = 21;

    private static final int SENT_MESSAGES_READ = 50;

    /** All the emojis of the panel. */
    public EmojiHistoryAdapter(Context context, int resource) {
        super(context, resource, allEmojis());
    }

    /** The emojis of one page. */
    public EmojiHistoryAdapter(Context context, int resource, List<EmojiItem> items) {
        super(context, resource, items);
    }

    private static List<EmojiItem> allEmojis() {
        List<EmojiItem> items = new ArrayList<>();
        int order = 0;
        for (int[] range : EMOJI_RANGES) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                if (Character.isDefined(codePoint)) {
                    items.add(item(codePoint, order++));
                }
            }
        }
        return items;
    }

    private static EmojiItem item(int codePoint, int order) {
        String name = Character.getName(codePoint);
        return new EmojiItem(new String(Character.toChars(codePoint)),
                name == null ? "" : name.toLowerCase(Locale.ROOT), order);
    }

    private static boolean isEmoji(int codePoint) {
        for (int[] range : EMOJI_RANGES) {
            if (codePoint >= range[0] && codePoint <= range[1]) {
                return true;
            }
        }
        return false;
    }

    /** The emojis of the messages the user sent last, the latest first. */
    public static List<EmojiItem> getHistory(Context context) {
        Set<Integer> found = new LinkedHashSet<>();
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI,
                new String[]{Telephony.Sms.BODY}, null, null, Telephony.Sms.DATE + " DESC")) {
            int read = 0;
            while (cursor != null && cursor.moveToNext() && read++ < SENT_MESSAGES_READ
                    && found.size() < MAX_HISTORY) {
                String body = cursor.getString(0);
                if (body == null) {
                    continue;
                }
                body.codePoints().filter(EmojiHistoryAdapter::isEmoji).forEach(found::add);
            }
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
        List<EmojiItem> items = new ArrayList<>();
        int order = 0;
        for (int codePoint : found) {
            if (items.size() >= MAX_HISTORY) {
                break;
            }
            items.add(item(codePoint, order++));
        }
        return items;
    }

    public static List<EmojiItem> getRecentEmojis(Context context) {
        return getHistory(context);
    }
}
