package com.hihonor.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.cspcommon.cache.MmsMatchContact;

import localsearch.QueryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The contacts the recipient editor offers for what the user typed: phone numbers of contacts whose
 * name or number matches it, as the contacts provider filters them.
 */
public final class MatchedContactsHelper {
    private static final String TAG = "MatchedContactsHelper";
    private static final String[] PROJECTION = {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID,
        Phone.LOOKUP_KEY, Phone.TYPE, Phone.IS_PRIMARY};

    private MatchedContactsHelper() {
    }

    public static ArrayList<MmsMatchContact> getMatchedContacts(Context context, String query) {
        ArrayList<MmsMatchContact> contacts = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(query)) {
            return contacts;
        }
        Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(query));
        try (Cursor cursor = QueryUtils.query(context, uri, PROJECTION, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                MmsMatchContact contact = new MmsMatchContact(cursor.getString(0), cursor.getString(1),
                        cursor.getLong(2), cursor.getString(3));
                contact.setType(cursor.getInt(4));
                contact.setPrimary(cursor.getInt(5));
                contacts.add(contact);
            }
        }
        CspLog.d(TAG, "getMatchedContacts found " + contacts.size());
        return contacts;
    }

    /** The list without the repeats of a contact's number (written another way), in order. */
    public static ArrayList<MmsMatchContact> removeDuplicateMatchContacts(List<MmsMatchContact> contacts) {
        ArrayList<MmsMatchContact> unique = new ArrayList<>();
        if (contacts == null) {
            return unique;
        }
        Set<String> seen = new HashSet<>();
        for (MmsMatchContact contact : contacts) {
            String number = contact.number == null ? "" : NumberFormatter.normalize(contact.number);
            if (seen.add(contact.contactId + "/" + number)) {
                unique.add(contact);
            }
        }
        return unique;
    }
}
