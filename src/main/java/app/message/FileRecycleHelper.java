/*
 * Deletes the stored files behind a set of message ids, without touching any database rows. Each
 * of the two static methods builds an IN list from the ids and queries one table for rows whose
 * path column is not null. It then passes each path to FileUtils.deleteFile and logs how many
 * deletions returned true. The methods share no state apart from the log tag. A failed query is
 * logged and swallowed, so callers get no result or exception.
 */
package app.message;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.file.FileUtils;
import com.hihonor.cspcommon.CspLog;

import java.util.List;

/**
 * class for deleting the file of mms or rcs
 */
public class FileRecycleHelper {
    private static final String TAG = "RecycleProviderHelper";

    /**
     * Delete mms attachment file by msgId.
     *
     * @param db database
     * @param msgIds msg id list
     */
    public static void deleteMmsFiles(SQLiteDatabase db, List<Long> msgIds) {
        // A null database or id list, or an empty list, returns before any SQL is built or any
        // file is touched.
        if (db == null || msgIds == null || msgIds.isEmpty()) {
            CspLog.info(TAG, "deleteMmsFileById invalid params");
            return;
        }
        CspLog.info(TAG, "deleteMmsFileById msgId size:" + msgIds.size());
        StringBuilder selectionBuilder = new StringBuilder("mid")
                .append(" IN (");
        // The counter puts a separator before every id except the first. For example, ids [3, 7]
        // give "mid IN (3,7) AND _data IS NOT NULL". Ids are longs appended as digits, so no
        // quoting or bound arguments are used.
        int strIndex = 0;
        for (long msgId : msgIds) {
            if (strIndex++ > 0) {
                selectionBuilder.append(",");
            }
            selectionBuilder.append(msgId);
        }
        selectionBuilder.append(") AND ").append("_data").append(" IS NOT NULL");
        // Try-with-resources closes the cursor on both the normal path and the exception path.
        try (Cursor cursor = db.query("parts_tb",
                new String[] {"_data"}, selectionBuilder.toString(), null,
                null, null, null)) {
            CspLog.info(TAG, "deleteMmsFile query cursor count: " + cursor.getCount());
            int deleteCount = 0;
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex(
                        "_data"));
                // Only paths for which deleteFile returned true are counted, so the logged count
                // can be below the cursor count.
                if (FileUtils.deleteFile(filePath)) {
                    deleteCount++;
                }
            }
            CspLog.info(TAG, "deleteMmsFile delete count: " + deleteCount);
        } catch (SQLiteException sqLiteException) {
            CspLog.error(TAG, "deleteMmsFile query sqLiteException");
        } catch (Exception e) {
            CspLog.error(TAG, "deleteMmsFile query exception");
        }
    }

    /**
     * Delete rcs file by msgId.
     *
     * @param db database
     * @param msgIds msg id list
     */
    public static void deleteRcsFiles(SQLiteDatabase db, List<Long> msgIds) {
        if (db == null || msgIds == null || msgIds.isEmpty()) {
            CspLog.info(TAG, "deleteRcsFileById invalid params");
            return;
        }
        CspLog.info(TAG, "deleteRcsFileById msgId size:" + msgIds.size());
        // This mirrors deleteMmsFiles with a different table and columns. Ids [3, 7] give "msg_id
        // IN (3, 7) AND file_content IS NOT NULL"; the ", " separator changes only the text, not
        // the rows matched.
        StringBuilder selectionBuilder = new StringBuilder("msg_id")
                .append(" IN (");
        int strIndex = 0;
        for (long msgId : msgIds) {
            if (strIndex++ > 0) {
                selectionBuilder.append(", ");
            }
            selectionBuilder.append(msgId);
        }
        selectionBuilder.append(") AND ").append("file_content").append(" IS NOT NULL");
        try (Cursor cursor = db.query("files_tb",
                new String[] {"file_content"}, selectionBuilder.toString(), null,
                null, null, null)) {
            CspLog.info(TAG, "deleteRcsFile query cursor count: " + cursor.getCount());
            int deleteCount = 0;
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex(
                        "file_content"));
                if (FileUtils.deleteFile(filePath)) {
                    deleteCount++;
                }
            }
            CspLog.info(TAG, "deleteRcsFile delete count: " + deleteCount);
        } catch (SQLiteException sqLiteException) {
            CspLog.error(TAG, "deleteRcsFile query sqLiteException");
        } catch (Exception e) {
            CspLog.error(TAG, "deleteRcsFile query exception");
        }
    }
}
