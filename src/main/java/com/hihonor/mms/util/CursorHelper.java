package com.hihonor.mms.util;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Numbers compared the way phones compare them, and rows of a cursor found by their number.
 */
public final class CursorHelper {
    private CursorHelper() {
    }

    /** Both numbers reach the same phone ("+44 20 7946 0000" and "020 7946 0000" do). */
    public static boolean isSameNumber(String first, String second) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            return false;
        }
        return first.equals(second) || PhoneNumberUtils.compare(first, second);
    }

    public static boolean isNumbersMatched(String first, String second) {
        return isSameNumber(first, second);
    }

    private static int numberColumn(Cursor cursor) {
        int index = cursor.getColumnIndex("address");
        return index >= 0 ? index : cursor.getColumnIndex("number");
    }

    /** A row of the cursor holds the number (in its "address" or "number" column). */
    public static boolean containsNumber(Cursor cursor, String number) {
        if (cursor == null || TextUtils.isEmpty(number)) {
            return false;
        }
        int column = numberColumn(cursor);
        if (column < 0) {
            return false;
        }
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (isSameNumber(cursor.getString(column), number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy of the first row whose address is the number, positioned on that row, so that it stays
     * readable once the cursor is closed; null when no row has it.
     */
    public static Cursor findByAddress(Cursor cursor, String address) {
        if (cursor == null || TextUtils.isEmpty(address)) {
            return null;
        }
        int column = numberColumn(cursor);
        if (column < 0) {
            return null;
        }
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (isSameNumber(cursor.getString(column), address)) {
                String[] names = cursor.getColumnNames();
                MatrixCursor copy = new MatrixCursor(names, 1);
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = cursor.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = cursor.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = cursor.getBlob(i);
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            row[i] = null;
                            break;
                        default:
                            row[i] = cursor.getString(i);
                    }
                }
                copy.addRow(row);
                copy.moveToFirst();
                return copy;
            }
        }
        return null;
    }
}
