/*
 * Static helpers for Android cursors that read ints and move the position without letting
 * exceptions escape, and that reset a private row-id index on the innermost cursor. clearRowId
 * peels off any CursorWrapper layers, then writes -1 through a field that is looked up by
 * reflection once, in the static initializer. If that lookup failed, the field stays null and
 * clearing does nothing. Each read and move helper first checks the cursor, then logs any failure
 * and returns a default value, null or false.
 */
package com.hihonor.mms.util;

import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteException;

import androidx.annotation.Nullable;

import com.hihonor.cspcommon.CspLog;

import java.lang.reflect.Field;

/**
 * Cursor util
 */
public class CursorUtils {
    private static final String TAG = "CursorUtils";

    /**
     * Resolved once at class load and left null when the lookup throws, which
     * clearRowIdColumnIndex treats as a reason to skip.
     */
    private static Field rowIdColumnIndexField;

    static {
        try {
            rowIdColumnIndexField = AbstractCursor.class.getDeclaredField("mRowIdColumnIndex");
            // Needed because the field is private to AbstractCursor; without it, setInt would
            // throw IllegalAccessException.
            rowIdColumnIndexField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            CspLog.d(TAG, "static code occur NoSuchFieldException");
        } catch (SecurityException e) {
            CspLog.d(TAG, "static code occur SecurityException");
        }
    }

    private static void clearRowIdColumnIndex(AbstractCursor abstractCursor) {
        if (rowIdColumnIndexField == null) {
            return;
        }
        try {
            // Failures here are only logged, so the cursor keeps its previous index value.
            rowIdColumnIndexField.setInt(abstractCursor, -1);
        } catch (IllegalArgumentException e) {
            CspLog.d(TAG, "clearAbsCsrRowIdIdx occur IllegalArgumentException");
        } catch (IllegalAccessException e) {
            CspLog.d(TAG, "clearAbsCsrRowIdIdx occur IllegalAccessException");
        }
    }

    public static void clearRowId(Cursor cursor) {
        Cursor unwrapCursor = unwrapCursor(cursor);
        // A null cursor, or one that is not an AbstractCursor subclass, is left untouched.
        if (unwrapCursor instanceof AbstractCursor) {
            clearRowIdColumnIndex((AbstractCursor) unwrapCursor);
        }
    }

    private static Cursor unwrapCursor(Cursor cursor) {
        if (cursor instanceof CursorWrapper) {
            // Recurses through nested wrappers: a wrapper around a wrapper around a SQLite cursor
            // yields the SQLite cursor.
            return unwrapCursor(((CursorWrapper) cursor).getWrappedCursor());
        }
        return cursor;
    }

    public static int getIntSafely(Cursor cursor, int columnIndex, int defValue) {
        int result = defValue;
        // with getIntSafely(), if value was not an int, we return defValue.
        if (cursor == null || cursor.isClosed()) {
            return result;
        }
        try {
            // NumberFormatException and IllegalStateException are RuntimeException subclasses,
            // caught first only to log distinct lines; any runtime failure leaves result at
            // defValue, so a failing read with defValue -1 returns -1.
            result = cursor.getInt(columnIndex);
        } catch (NumberFormatException e) {
            CspLog.r(TAG, "Failed to getInt due to NumberFormatException.");
        } catch (IllegalStateException e) {
            CspLog.r(TAG, "Failed to getInt due to illegal state exception");
        } catch (RuntimeException e) {
            CspLog.r(TAG, "getIntSafely remote process probably died");
        }
        return result;
    }

    @Nullable
    public static Integer getIntSafelyOrNull(Cursor cursor, int columnIndex) {
        // Unlike getIntSafely, this rejects a negative index up front but does not check isClosed,
        // leaving a closed cursor to the catch blocks below.
        if (cursor == null || columnIndex < 0) {
            CspLog.d(TAG, "getDataFromCursorSafety invalid param");
            return null;
        }
        try {
            return cursor.getInt(columnIndex);
        } catch (NumberFormatException e) {
            CspLog.d(TAG, "numberFormatException occurs getIntSafety");
        } catch (IllegalStateException e) {
            CspLog.d(TAG, "illegalStateException occurs getIntSafety");
        } catch (Exception e) {
            CspLog.d(TAG, "exception occurs getIntSafety");
        }
        return null;
    }

    public static boolean isCursorValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }

    /**
     * Move cursor to first, don't throw any exceptions
     *
     * @param cursor The cursor object.
     * @return true if move success, or false if move failed.
     */
    public static boolean moveToFirstSafely(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        try {
            // False covers both an empty cursor and a failure, so callers cannot tell the two
            // apart.
            return cursor.moveToFirst();
        } catch (IllegalStateException e) {
            CspLog.r(TAG, "moveToFirstSafely: move failed, IllegalStateException.");
        } catch (SQLiteException e) {
            CspLog.r(TAG, "moveToFirstSafely: move failed SQLiteException");
        } catch (Exception e) {
            CspLog.r(TAG, "moveToFirstSafely: move failed, exception.");
        }
        return false;
    }

    /**
     * Move cursor to next, don't throw any exceptions
     *
     * @param cursor The cursor object.
     * @return true if move success, or false if move failed.
     */
    public static boolean moveToNextSafely(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        try {
            // Returns false past the last row as well as on error, so a loop driven by it ends in
            // either case.
            return cursor.moveToNext();
        } catch (IllegalStateException e) {
            CspLog.r(TAG, "moveToNextSafely: move failed, IllegalStateException.");
        } catch (SQLiteException e) {
            CspLog.r(TAG, "moveToNextSafely: move failed SQLiteException");
        } catch (Exception e) {
            CspLog.r(TAG, "moveToNextSafely: move failed, exception.");
        }
        return false;
    }
}
