package model;

import android.content.Context;
import android.net.Uri;

import com.hihonor.rcs.chatbot.entitiy.RcsVcardItemInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A contact card (vCard) attached to a slide; it may hold several cards.
 */
public class TextSlideModel extends MediaPart {
    private List<String[]> cards;

    public TextSlideModel(Context context, Uri uri) {
        this(context, null, null, uri);
    }

    public TextSlideModel(Context context, String contentType, String src, Uri uri) {
        super(context, TAG_VCARD, contentType, src, uri);
    }

    /** Per card: the formatted name and the first telephone number, either may be empty. */
    private List<String[]> getCards() {
        if (cards == null) {
            cards = new ArrayList<>();
            byte[] content = getData();
            String[] current = null;
            if (content != null) {
                for (String line : new String(content, StandardCharsets.UTF_8).split("\r?\n")) {
                    String upper = line.toUpperCase(Locale.ROOT);
                    if (upper.startsWith("BEGIN:VCARD")) {
                        current = new String[] {"", ""};
                        cards.add(current);
                    } else if (current != null && upper.startsWith("FN") && current[0].isEmpty()) {
                        current[0] = valueOf(line);
                    } else if (current != null && upper.startsWith("TEL") && current[1].isEmpty()) {
                        current[1] = valueOf(line);
                    }
                }
            }
        }
        return cards;
    }

    static String valueOf(String line) {
        int colon = line.indexOf(':');
        return colon < 0 ? "" : line.substring(colon + 1).trim();
    }

    /** The name of the first card, else its number. */
    public String getDisplayName() {
        List<String[]> list = getCards();
        if (list.isEmpty()) {
            return src;
        }
        return list.get(0)[0].isEmpty() ? list.get(0)[1] : list.get(0)[0];
    }

    /** The first telephone number of the first card, else null. */
    public String getFirstNumber() {
        List<String[]> list = getCards();
        return list.isEmpty() || list.get(0)[1].isEmpty() ? null : list.get(0)[1];
    }

    /** The number of cards held. */
    public int getSlideCount() {
        return getCards().size();
    }

    /** The start of a file name made for the card: the contact's name. */
    public String getNamePrefix() {
        return getDisplayName();
    }

    /** The cards held, each with its name and number, as the list of cards shows them. */
    public List<RcsVcardItemInfo> getVcardItems() {
        List<RcsVcardItemInfo> items = new ArrayList<>();
        for (String[] card : getCards()) {
            items.add(new RcsVcardItemInfo(context, uri, card[0], card[1], null));
        }
        return items;
    }
}
