package app.message;

import android.database.Cursor;

/**
 * A message of an RCS group chat.
 */
public class RcsGroupMessageRecord extends CursorRecord {
    public static RcsGroupMessageRecord fromCursor(Cursor cursor) {
        RcsGroupMessageRecord record = new RcsGroupMessageRecord();
        record.fill(cursor);
        return record;
    }
}
