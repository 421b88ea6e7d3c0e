package app.message;

import android.database.Cursor;

/**
 * An RCS conversation (thread).
 */
public class RcsThreadRecord extends CursorRecord {
    public static RcsThreadRecord fromCursor(Cursor cursor) {
        RcsThreadRecord record = new RcsThreadRecord();
        record.fill(cursor);
        // A row of the RCS conversations also names its group's thread and name, which a thread row has not.
        record.values.remove("thread_id");
        record.values.remove("name");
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
