package app.sms.recycle;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Addresses of the recycle bin's threads: their index keys, normal forms and how well two of them
 * match.
 */
public class AddressUtils {
    /** A number key holds the last seven digits, four bits each. */
    private static final int KEY_MASK = 0xFFFFFFF;

    /**
     * Numbers ending in the same seven digits (a leading run of '*' and '#' counts as digits) share
     * a key. Any other address (a name, an email) gets a key above Integer.MAX_VALUE from its text,
     * ignoring case.
     */
    public static long getAddressKey(String address) {
        if (TextUtils.isEmpty(address)) {
            return 0;
        }
        SpecialCodeFilter filter = new SpecialCodeFilter();
        int key = 0;
        int specials = 0;
        for (int i = 0; i < address.length(); i++) {
            char c = address.charAt(i);
            if (c >= '0' && c <= '9') {
                key = ((key << 4) + (c - '0')) & KEY_MASK;
            } else if (filter.isSpecialCodeAt(c, i, specials)) {
                key = filter.appendSpecialCode(c, key) & KEY_MASK;
                specials = filter.incrementIfSpecial(c, specials);
            } else if (PhoneNumberUtils.isNonSeparator(c) || Character.isLetter(c)) {
                return (address.toLowerCase(Locale.ROOT).hashCode() & 0xFFFFFFFFL) | (1L << 32);
            }
        }
        return key;
    }

    public static long parseLong(String text, long defValue) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** Numbers without separators, other addresses trimmed; each once, in the given order. */
    public static List<String> normalizeAddresses(List<String> addresses) {
        Set<String> normalized = new LinkedHashSet<>();
        for (String address : addresses) {
            normalized.add(normalize(address));
        }
        return new ArrayList<>(normalized);
    }

    static String normalize(String address) {
        String trimmed = address.trim();
        return getAddressKey(trimmed) > Integer.MAX_VALUE ? trimmed : PhoneNumberUtils.stripSeparators(trimmed);
    }

    /**
     * How well two addresses match: 9 when they are the same address, 8 when they are the same
     * phone number written another way, else 0.
     */
    public static class NumberMatcher {
        public static int getMatchScore(String query, String address) {
            if (query == null || address == null) {
                return 0;
            }
            if (query.equalsIgnoreCase(address) || normalize(query).equalsIgnoreCase(normalize(address))) {
                return 9;
            }
            return PhoneNumberUtils.compare(query, address) ? 8 : 0;
        }
    }
}
