package app.message;

import android.database.Cursor;

/**
 * A member of an RCS group.
 */
public class RcsGroupMemberRecord extends CursorRecord {
    public static RcsGroupMemberRecord fromCursor(Cursor cursor) {
        RcsGroupMemberRecord record = new RcsGroupMemberRecord();
        record.fill(cursor);
        return record;
    }
}
