package app.message;

import android.database.Cursor;

/**
 * An RCS conversation (thread).
 */
public class RcsThreadRecord extends CursorRecord {
    public static RcsThreadRecord fromCursor(Cursor cursor) {
        RcsThreadRecord record = new RcsThreadRecord();
        record.fill(cursor);
        return record;
    }

    public String getRecipientIds() {
        return values.getAsString("recipient_ids");
    }

    public void setRecipientIds(String recipientIds) {
        values.put("recipient_ids", recipientIds);
    }

    public void setType(int type) {
        values.put("type", type);
    }
}
