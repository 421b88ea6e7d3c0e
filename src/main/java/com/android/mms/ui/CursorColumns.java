package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The rows of a message search and how to read them: each row is one message found, with the
 * columns of COLUMNS in that order. An instance runs the searches.
 */
public class CursorColumns {
    /** The columns of a row of the search results. */
    public static final String[] COLUMNS = {
        "_id", "thread_id", "address", "date", "sub_id", "table_to_use", "body", "row_type",
        "protocol", "subtype", "fallback_body"
    };

    public static final int COLUMN_ROW_ID = 0;

    public static final int COLUMN_THREAD_ID = 1;

    public static final int COLUMN_ADDRESS = 2;

    public static final int COLUMN_DATE = 3;

    public static final int COLUMN_SUB_ID = 4;

    public static final int COLUMN_TABLE = 5;

    public static final int COLUMN_BODY = 6;

    public static final int COLUMN_ROW_TYPE = 7;

    public static final int COLUMN_PROTOCOL = 8;

    public static final int COLUMN_SUBTYPE = 9;

    public static final int COLUMN_FALLBACK_BODY = 10;

    /** table_to_use of a text message. */
    public static final int TABLE_SMS = 1;

    /** row_type of a message found (0 and 2 are hint rows). */
    public static final int ROW_MESSAGE = 1;

    private static final String[] SMS_PROJECTION = {
        Telephony.Sms._ID, Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS, Telephony.Sms.DATE,
        Telephony.Sms.SUBSCRIPTION_ID, Telephony.Sms.BODY, Telephony.Sms.PROTOCOL, Telephony.Sms.TYPE
    };

    private final Context context;

    /** handler: where results of searches would be posted; the searches here answer at once. */
    public CursorColumns(Context context, Handler handler) {
        this.context = context;
    }

    // ------------------------------------------------------------ reading rows

    public static int getRowId(Cursor cursor) {
        return cursor.getInt(COLUMN_ROW_ID);
    }

    public static long getThreadId(Cursor cursor) {
        return cursor.getLong(COLUMN_THREAD_ID);
    }

    public static int getThreadIdColumn() {
        return COLUMN_THREAD_ID;
    }

    public static int getAddressColumn() {
        return COLUMN_ADDRESS;
    }

    public static int getAddressColumnIndex() {
        return COLUMN_ADDRESS;
    }

    public static long getDate(Cursor cursor) {
        return cursor.getLong(COLUMN_DATE);
    }

    public static int getSubscriptionId(Cursor cursor) {
        return cursor.getInt(COLUMN_SUB_ID);
    }

    /** The table the message was found in (TABLE_SMS for text messages). */
    public static int getTable(Cursor cursor) {
        return cursor.getInt(COLUMN_TABLE);
    }

    public static int getMessageType(Cursor cursor) {
        return cursor.getInt(COLUMN_TABLE);
    }

    public static Optional<String> getBody(Cursor cursor) {
        return Optional.ofNullable(cursor.getString(COLUMN_BODY));
    }

    /** The text to show when the body can't be shown as it is (a multimedia message's subject). */
    public static Optional<String> getFallbackBody(Cursor cursor) {
        return Optional.ofNullable(cursor.getString(COLUMN_FALLBACK_BODY));
    }

    public static int getProtocolType(Cursor cursor) {
        return cursor.getInt(COLUMN_PROTOCOL);
    }

    /** The box of the message found (Telephony.Sms.MESSAGE_TYPE_*). */
    public static int getSubtype(Cursor cursor) {
        return cursor.getInt(COLUMN_SUBTYPE);
    }

    // ------------------------------------------------------------ searching

    /** The text messages whose body holds the keyword, the latest first; limit 0 for all. */
    public Cursor queryByKeyword(String keyword, int limit, boolean latestFirst) {
        if (TextUtils.isEmpty(keyword)) {
            return toRows(null, limit);
        }
        String escaped = keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        Cursor sms = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, SMS_PROJECTION,
                Telephony.Sms.BODY + " LIKE ? ESCAPE '\\'", new String[]{"%" + escaped + "%"},
                Telephony.Sms.DATE + (latestFirst ? " DESC" : " ASC"));
        return toRows(sms, limit);
    }

    /** The text messages from or to the numbers of the contacts given. */
    public Optional<Cursor> queryByContactIds(List<Long> contactIds, int limit, boolean latestFirst) {
        if (contactIds == null || contactIds.isEmpty()) {
            return Optional.empty();
        }
        List<String> numbers = new ArrayList<>();
        StringBuilder in = new StringBuilder();
        for (Long id : contactIds) {
            in.append(in.length() == 0 ? "?" : ",?");
            numbers.add(String.valueOf(id));
        }
        List<String> addresses = new ArrayList<>();
        try (Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " IN (" + in + ")",
                numbers.toArray(new String[0]), null)) {
            while (phones != null && phones.moveToNext()) {
                addresses.add(phones.getString(0));
            }
        }
        if (addresses.isEmpty()) {
            return Optional.empty();
        }
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < addresses.size(); i++) {
            where.append(i == 0 ? "" : " OR ").append("PHONE_NUMBERS_EQUAL(" + Telephony.Sms.ADDRESS + ", ?)");
        }
        Cursor sms = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, SMS_PROJECTION,
                where.toString(), addresses.toArray(new String[0]),
                Telephony.Sms.DATE + (latestFirst ? " DESC" : " ASC"));
        return Optional.of(toRows(sms, limit));
    }

    /**
     * The messages that the phone's search service found (rows of LocalSearchManager.cursorColumns) as
     * rows of COLUMNS, the text they were found by as their body; closes the cursor given. The rows of
     * the recycle bin's search (recycle) take the types that key the bin's delete items of a search
     * (ConversationMessageDelete, SearchRcsItem2, whose deletes carry the bin's tables 101 and 102): 102
     * for its sms (101), 103 for its mms (102).
     */
    public static Cursor fromLocalSearch(Cursor found, boolean recycle) {
        MatrixCursor rows = new MatrixCursor(COLUMNS);
        if (found == null) {
            return rows;
        }
        try {
            while (found.moveToNext()) {
                String text = found.getString(found.getColumnIndexOrThrow("index_text"));
                int table = found.getInt(found.getColumnIndexOrThrow("table_to_use"));
                rows.addRow(new Object[]{
                    found.getLong(found.getColumnIndexOrThrow("_id")),
                    found.getLong(found.getColumnIndexOrThrow("thread_id")),
                    found.getString(found.getColumnIndexOrThrow("address")),
                    found.getLong(found.getColumnIndexOrThrow("date")),
                    found.getInt(found.getColumnIndexOrThrow("sub_id")),
                    recycle && table < 103 ? table + 1 : table, text, ROW_MESSAGE,
                    found.getInt(found.getColumnIndexOrThrow("protocol")), null, text
                });
            }
        } finally {
            found.close();
        }
        return rows;
    }

    /** Copies the messages of the sms cursor into rows of COLUMNS and closes it. */
    private static Cursor toRows(Cursor sms, int limit) {
        MatrixCursor rows = new MatrixCursor(COLUMNS);
        if (sms == null) {
            return rows;
        }
        try {
            while (sms.moveToNext() && (limit <= 0 || rows.getCount() < limit)) {
                String body = sms.getString(5);
                rows.addRow(new Object[]{
                    sms.getLong(0), sms.getLong(1), sms.getString(2), sms.getLong(3), sms.getInt(4), TABLE_SMS,
                    body, ROW_MESSAGE, sms.getInt(6), sms.getInt(7), body
                });
            }
        } finally {
            sms.close();
        }
        return rows;
    }
}
