package com.android.mms.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone numbers of contacts, and the contact screens opened from the message screens.
 */
public class ContactPhoneInfo {
    private static final String TAG = "ContactPhoneInfo";

    /**
     * One phone number of a contact, with the label of its kind (mobile, work...).
     */
    public static class PhoneNumberEntry {
        private final String number;
        private final String label;

        public PhoneNumberEntry(String number, String label) {
            this.number = number;
            this.label = label;
        }

        public String getNumber() {
            return number;
        }

        public String getLabel() {
            return label;
        }
    }

    /** The phone numbers of the contact, each with its label. */
    public static List<PhoneNumberEntry> getPhoneNumbers(Context context, long contactId) {
        List<PhoneNumberEntry> entries = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                new String[] {Long.toString(contactId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                        cursor.getInt(1), cursor.getString(2));
                entries.add(new PhoneNumberEntry(cursor.getString(0), label == null ? "" : label.toString()));
            }
        } catch (RuntimeException e) {
            CspLog.w(TAG, "getPhoneNumbers: the contacts cannot be read");
        }
        return entries;
    }

    /** The contacts whose name holds the spoken name, as said without spaces. */
    public static List<Long> findContactIds(Context context, String name) {
        List<Long> ids = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(name)) {
            return ids;
        }
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String displayName = cursor.getString(1);
                if (displayName != null && displayName.replace(" ", "").contains(name)) {
                    ids.add(cursor.getLong(0));
                }
            }
        } catch (RuntimeException e) {
            CspLog.w(TAG, "findContactIds: the contacts cannot be read");
        }
        return ids;
    }

    /** Tells that there is no detail to show of the member. */
    public static void showNoDetailTip(Activity activity) {
        if (activity != null) {
            Toast.makeText(activity, R.string.contact_no_detail_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the user's own card in the contacts app. */
    public static void openMyProfile(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Profile.CONTENT_URI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "openMyProfile: no contacts app");
        }
    }
}
