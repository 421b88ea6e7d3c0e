package com.android.vcard;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Writes contacts of the contacts provider out as vCards (version 3.0), one entry per contact:
 * its name, telephone numbers and e-mail addresses.
 */
public class VCardComposer {
    private static final String CRLF = "\r\n";

    private final Context context;
    private final int vcardType;
    private Cursor contacts;

    /**
     * @param vcardType the kind of vCard asked for; entries are written as version 3.0
     * @param careHandlerErrors whether a failure stops the composing; a failure always does here
     */
    public VCardComposer(Context context, int vcardType, boolean careHandlerErrors) {
        this.context = context;
        this.vcardType = vcardType;
    }

    /**
     * Selects the contacts to write.
     *
     * @return whether they could be read
     */
    public boolean init(String selection, String[] selectionArgs) {
        contacts = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                selection, selectionArgs, ContactsContract.Contacts._ID);
        return contacts != null && contacts.moveToFirst() || contacts != null && contacts.getCount() == 0;
    }

    public int getCount() {
        return contacts == null ? 0 : contacts.getCount();
    }

    public boolean isAfterLast() {
        return contacts == null || contacts.isAfterLast();
    }

    /** The vCard of the current contact; the next contact becomes the current one. */
    public String createOneEntry() {
        long id = contacts.getLong(0);
        String name = contacts.getString(1);
        StringBuilder sb = new StringBuilder("BEGIN:VCARD").append(CRLF).append("VERSION:3.0").append(CRLF);
        sb.append("FN:").append(escape(name)).append(CRLF);
        sb.append("N:").append(escape(name)).append(";;;;").append(CRLF);
        appendData(sb, id, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, "TEL");
        appendData(sb, id, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTACT_ID, "EMAIL");
        sb.append("END:VCARD").append(CRLF);
        contacts.moveToNext();
        return sb.toString();
    }

    private void appendData(StringBuilder sb, long contactId, android.net.Uri uri, String column,
            String contactColumn, String property) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {column},
                contactColumn + "=?", new String[] {Long.toString(contactId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (!TextUtils.isEmpty(value)) {
                    sb.append(property).append(':').append(escape(value)).append(CRLF);
                }
            }
        }
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    /** Lets go of the contacts read. */
    public void terminate() {
        if (contacts != null) {
            contacts.close();
            contacts = null;
        }
    }

    public int getVCardType() {
        return vcardType;
    }
}
