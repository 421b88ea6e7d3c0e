package com.android.mms.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;

/**
 * The parties of a conversation, in order.
 */
public class Recipients extends ArrayList<Contact> {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "Recipients";
    private static final Uri CANONICAL_ADDRESS_URI = Uri.parse("content://mms-sms/canonical-address");

    /**
     * The recipients of one address, or of several separated by ';' or ','.
     *
     * @param canBlock whether the contacts may be looked up at once
     * @param replaceNumber whether the addresses are taken without their separators and spaces
     */
    public static Recipients fromAddress(String address, boolean canBlock, boolean replaceNumber) {
        Recipients list = new Recipients();
        if (TextUtils.isEmpty(address)) {
            return list;
        }
        for (String one : address.split("[;,]")) {
            String trimmed = replaceNumber ? one.replace(" ", "").replace("-", "") : one.trim();
            if (!TextUtils.isEmpty(trimmed)) {
                list.add(Contact.get(trimmed, canBlock));
            }
        }
        return list;
    }

    public static Recipients fromNumbers(Iterable<String> numbers, boolean canBlock) {
        Recipients list = new Recipients();
        for (String number : numbers) {
            if (!TextUtils.isEmpty(number)) {
                list.add(Contact.get(number, canBlock));
            }
        }
        return list;
    }

    /**
     * The recipients of a thread's "recipient_ids": canonical address ids separated by spaces.
     */
    public static Recipients fromIds(Context context, String spaceSepIds, boolean canBlock) {
        Recipients list = new Recipients();
        if (TextUtils.isEmpty(spaceSepIds)) {
            return list;
        }
        for (String id : spaceSepIds.trim().split("\\s+")) {
            String address = null;
            try (Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(CANONICAL_ADDRESS_URI, id), new String[] {"address"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    address = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                CspLog.w(TAG, "fromIds: cannot read the address " + id);
            }
            if (!TextUtils.isEmpty(address)) {
                list.add(Contact.get(address, canBlock));
            }
        }
        return list;
    }

    public String[] getNumbers() {
        String[] numbers = new String[size()];
        for (int i = 0; i < size(); i++) {
            numbers[i] = get(i).getNumber();
        }
        return numbers;
    }

    public String[] getAddresses() {
        return getNumbers();
    }

    /** The numbers, for an intent's "recipients" extra. */
    public String[] serialize() {
        return getNumbers();
    }

    public String joinNames(String separator) {
        return joinNames(separator, false);
    }

    /**
     * The contacts' names joined; with onlyNames, contacts without a name are left out.
     */
    public String joinNames(String separator, boolean onlyNames) {
        StringBuilder sb = new StringBuilder();
        for (Contact contact : this) {
            String name = onlyNames ? contact.getOnlyName() : contact.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * The names to show joined: each contact's name, else its number; with bidi, each is kept
     * in its own direction.
     */
    public String joinDisplayNames(String separator, boolean bidi) {
        StringBuilder sb = new StringBuilder();
        for (Contact contact : this) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            String name = contact.getName();
            sb.append(bidi ? android.text.BidiFormatter.getInstance().unicodeWrap(name) : name);
        }
        return sb.toString();
    }

    /** The title of a search result: each contact's name, else its number. */
    public String formatNames(String separator, boolean bidi) {
        return joinDisplayNames(separator, bidi);
    }

    /** The numbers of the parties, as a search highlights them. */
    public String formatNumbers() {
        return TextUtils.join(", ", getNumbers());
    }
}
