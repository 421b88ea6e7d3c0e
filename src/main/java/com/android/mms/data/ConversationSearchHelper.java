package com.android.mms.data;

import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * What a search typed in the conversation screens is taken for.
 */
public class ConversationSearchHelper {
    private static final int MIN_NUMBER_DIGITS = 3;

    /** Whether the text could be a phone number: dialable characters with a few digits. */
    static boolean isNumberLike(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int digits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                digits++;
            } else if (!PhoneNumberUtils.isDialable(c) && c != ' ' && c != '-' && c != '(' && c != ')') {
                return false;
            }
        }
        return digits >= MIN_NUMBER_DIGITS;
    }

    /** Whether a typed query may be sent to as it is. */
    public static class Checker {
        public static boolean isValidQuery(String query) {
            return isNumberLike(query == null ? null : query.trim());
        }
    }

    /** Whether a query names a number even when nothing matches it. */
    public static class Helper {
        public static boolean isMatchingQuery(String query) {
            return Checker.isValidQuery(query);
        }
    }

    /** Whether a text shown in place of a name is a number to format. */
    public static class Matcher {
        public static boolean matches(String text) {
            return isNumberLike(text);
        }
    }

    /** The message boxes whose address is the other party's, shown as it is. */
    public static class BoxTypes {
        public static boolean isAddressOnly(int boxId) {
            return boxId == Telephony.Sms.MESSAGE_TYPE_SENT || boxId == Telephony.Sms.MESSAGE_TYPE_OUTBOX
                    || boxId == Telephony.Sms.MESSAGE_TYPE_QUEUED || boxId == Telephony.Sms.MESSAGE_TYPE_FAILED
                    || boxId == Telephony.Sms.MESSAGE_TYPE_DRAFT;
        }
    }
}
