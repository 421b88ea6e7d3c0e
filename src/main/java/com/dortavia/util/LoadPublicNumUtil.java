/*
 * Reads phone addresses from the messaging provider's canonical-addresses table, limited to
 * recipients of threads ordered by newest date. loadTop50Num fetches the recipients of the 50
 * newest threads and loadSurplus those of the threads after a given offset. Both share one query
 * routine that strips spaces and drops empty values, and returns an empty list on a null context,
 * a null cursor or a caught query error.
 */
package com.dortavia.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.List;

/**
 * load top the newest 50 numbers and left numbers from mms database.
 *
 */
public class LoadPublicNumUtil {
    private static final String TAG = "xiaoyuan";

    private static final String COLUMN_PHONE_NUM = "address";

    private static final String TOP_50_SQL =
            " _id in (SELECT recipient_ids FROM threads ORDER BY date DESC LIMIT 50)";

    private static final String THREADS_LIMIT_SQL =
            " _id in (SELECT recipient_ids FROM threads ORDER BY date DESC LIMIT ";

    private static List<String> loadPublicNumbers(Context context, String sql) {
        List<String> phoneNumbers = new ArrayList<>();
        if (context == null) {
            return phoneNumbers;
        }

        try (Cursor cursor = context.getContentResolver()
                .query(Uri.parse("content://mms-sms/canonical-addresses"),
                        new String[] {LoadPublicNumUtil.COLUMN_PHONE_NUM}, sql, null, null)) {
            if (cursor == null) {
                CspLog.d(TAG, "cursor is null, loadPublicNumbers return directly.");
                return phoneNumbers;
            }
            int columnIndex = cursor.getColumnIndex(LoadPublicNumUtil.COLUMN_PHONE_NUM);
            while (cursor.moveToNext()) {
                String number = cursor.getString(columnIndex);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // Spaces are removed before the second empty check, so an address made only of
                // spaces, such as " ", is dropped rather than added as an empty string.
                number = number.replace(" ", "");
                if (!TextUtils.isEmpty(number)) {
                    phoneNumbers.add(number);
                }
            }
            CspLog.i(TAG, "LoadPublicNumUtil number list size: " + phoneNumbers.size());
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            CspLog.d(TAG, "LoadPublicNumUtil loadPublicNumbers occurs error");
        }
        return phoneNumbers;
    }

    public static List<String> loadTop50Num(Context context) {
        return loadPublicNumbers(context, TOP_50_SQL);
    }

    public static List<String> loadSurplus(Context context, int currLimit) {
        // Builds "LIMIT <currLimit>,-1)", SQLite's offset,count form in which -1 means no upper
        // bound; for example, currLimit 50 skips the 50 newest threads and returns all older ones,
        // complementing TOP_50_SQL.
        String threadsSql = THREADS_LIMIT_SQL + currLimit + ",-1)";
        return loadPublicNumbers(context, threadsSql);
    }

}
