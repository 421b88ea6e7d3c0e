// Stand-in for the vendor system manager's number-mark provider
// (content://com.hihonor.systemmanager.BlockCheckProvider), another program on a phone: it answers
// sms_query_numbermark/NUMBER with the mark of the number ("result", 1 for a fraud number) from the
// marks it is given (inserted into sms_query_numbermark with "number" and "result"); a number it
// was given no mark for has no row.
package com.hihonor.systemmanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BlockCheckProvider extends ContentProvider {
    public static final String AUTHORITY = "com.hihonor.systemmanager.BlockCheckProvider";

    private static final String PATH = "sms_query_numbermark";

    private final Map<String, Integer> marks = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String keyOf(String number) {
        return number == null ? "" : PhoneNumberUtils.normalizeNumber(number);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() != 2 || !PATH.equals(uri.getPathSegments().get(0))) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"result"});
        Integer mark = marks.get(keyOf(uri.getLastPathSegment()));
        if (mark != null) {
            cursor.addRow(new Object[] {mark});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!PATH.equals(uri.getLastPathSegment()) || values == null || !values.containsKey("number")) {
            return null;
        }
        String number = values.getAsString("number");
        Integer result = values.getAsInteger("result");
        marks.put(keyOf(number), result == null ? 0 : result);
        return Uri.withAppendedPath(uri, number);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
