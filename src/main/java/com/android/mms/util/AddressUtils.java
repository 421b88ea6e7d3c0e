/*
 * Helpers for message addresses. repairContactThreads sends a map of values to a contact-repair
 * provider URI in one insert. getSenderAddress reads the FROM address row of an MMS and decodes it
 * with its stored charset, falling back to a hidden-sender string. getServiceNumberType classifies
 * a number by checking chatbot ids first, then a comma-separated configured list, then a fixed
 * prefix table.
 */
package com.android.mms.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPersister;
import com.hihonor.mms.R;
import com.hihonor.mms.util.NumberFormatter;
import com.hihonor.mms.util.SafeNumberParser;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import localsearch.QueryUtils;
import localsearch.perf.PerfLogUtil;

import java.util.Map;

public class AddressUtils {
    private static final Uri CONTACT_REPAIR_URI =
            Uri.parse("content://mms-sms/canonical-contactRepair");

    private static final String[] ADDRESS_PROJECTION = {
            Mms.Addr.ADDRESS,
            Mms.Addr.CHARSET
    };

    /**
     * Bounds the prefix loop and must equal the number of entries in HW_SERVICE_NUMBER, currently
     * 19.
     */
    private static final int HW_HN_SERVICE_NUMBER_SIZE = 19;

    /**
     * Matched as prefixes against the unstripped number, so the entry "9" alone accepts every
     * number that begins with 9.
     */
    private static final String[] HW_SERVICE_NUMBER = new String[]{
        "106", "100", "118", "116", "400", "95", "9", "12306", "111", "12329", "10198", "12580",
        "12345", "12122", "12321", "02512329", "053287003810", "1258319559899", "12583110086"
    };

    public static void repairContactThreads(Context context, Map<String, String> map) {
        if (context == null || map == null) {
            return;
        }
        // An empty map skips both the log and the insert.
        int length = map.size();
        if (length <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Null entries are skipped. The log below still reports the full map size.
            if (entry != null) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        PerfLogUtil.writeLog(0, 1312,
                length + " threads is fixed.");
        QueryUtils.insert(context,
                CONTACT_REPAIR_URI, values);
    }

    /**
     * Returns the decoded sender address of an MMS, or the hidden-sender text if it is unknown.
     */
    public static String getSenderAddress(Context context, Uri uri) {
        if (context == null) {
            // A null context falls back to the application, so the string lookups below always
            // have a context.
            context = MmsApp.getApplication();
        }
        if (uri == null || uri.getLastPathSegment() == null) {
            return context.getString(R.string.hidden_sender_address);
        }
        String msgId = uri.getLastPathSegment();
        Uri.Builder builder = Mms.CONTENT_URI.buildUpon();

        builder.appendPath(msgId).appendPath("addr");
        // Only the first FROM row is read. Try-with-resources closes the cursor and skips close
        // when the query returns null.
        try (Cursor cursor = QueryUtils.query(context, builder.build(),
                ADDRESS_PROJECTION, Mms.Addr.TYPE + "=" + PduHeaders.FROM,
                null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String friendlyAddr = cursor.getString(0);
                if(!TextUtils.isEmpty(friendlyAddr)) {
                    // The stored text is turned back into bytes so that EncodedStringValue can
                    // decode it with the row's charset.
                    byte[] addrByte = PduPersister.getBytes(friendlyAddr);
                    int charset =
                            cursor.getInt(1);
                    EncodedStringValue encodedAddr = new EncodedStringValue(charset, addrByte);
                    return encodedAddr.getString();
                }
            }
        }
        // Reached when no FROM row exists or its address is empty.
        return context.getString(R.string.hidden_sender_address);
    }

    /**
     * @param number Address
     * @return Number type
     */
    public static int getServiceNumberType(String number) {
        // Returns 0 for empty or unmatched input, 1 for a configured service number, and 2 for
        // chatbot ids or built-in prefixes.
        if (TextUtils.isEmpty(number)) {
            return 0;
        }
        boolean isChatbotService = ChatbotUtils.isChatbotServiceId(number);
        // A chatbot service id returns 2 without consulting either list.
        if (isChatbotService) {
            return 2;
        }
        // The +86 prefix is removed only for the configured-list check; the prefix table below
        // tests the original number.
        String strippedNumber = stripCountryCode(number);



        // Each config entry is either a bare prefix or "prefix-len-len...", for example "95-5-7".
        String[] hwServiceSplit = NumberFormatter.getServiceNumberConfig().split(",");
        for (String numberExtra : hwServiceSplit) {
            if (isMatchingServiceNumber(numberExtra, strippedNumber)) {
                return 1;
            }
        }
        for (int i = 0; i < HW_HN_SERVICE_NUMBER_SIZE; i++) {
            if (number.startsWith(HW_SERVICE_NUMBER[i])) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * For the entry "95-5-7" and the number "95555": it starts with 95 and has length 5, so it
     * matches. A bare prefix entry matches any length.
     */
    private static boolean isMatchingServiceNumber(String numberExtra, String number) {
        if (numberExtra == null) {
            return false;
        }
        boolean result = false;
        String[] extraNumberSplit = numberExtra.split("-");
        int extraNumberSplitLength = extraNumberSplit.length;
        // split drops trailing empty strings, so an entry such as "-" yields no parts and is
        // rejected here.
        if ((extraNumberSplitLength < 1) || !(number.startsWith(extraNumberSplit[0]))) {
            return false;
        }
        if (extraNumberSplitLength == 1) {
            result = true;
        } else {
            for (int numberSplitIndex = 1; numberSplitIndex < extraNumberSplitLength;
                    numberSplitIndex++) {
                // An unparseable length becomes -1, which no string length equals, so that part
                // never matches.
                if (number.length() == SafeNumberParser.safeParseInt(extraNumberSplit[numberSplitIndex], -1,
                        "AddressUtils", "isHwServiceNumberType")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private static String stripCountryCode(String number) {
        // Only the literal "+86" form is removed; for example, "+8610086" becomes "10086".
        if (number.startsWith("+86")) {
            number = number.substring("+86".length());
        }
        return number;
    }
}
