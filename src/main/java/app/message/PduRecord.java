package app.message;

import android.database.Cursor;

/**
 * A multimedia message's row.
 */
public class PduRecord extends CursorRecord {
    public static PduRecord fromCursor(Cursor cursor) {
        PduRecord record = new PduRecord();
        record.fill(cursor);
        return record;
    }

    public void setAddress(String address) {
        values.put("address", address);
    }
}
