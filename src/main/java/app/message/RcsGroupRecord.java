package app.message;

import android.database.Cursor;

/**
 * An RCS group.
 */
public class RcsGroupRecord extends CursorRecord {
    public static RcsGroupRecord fromCursor(Cursor cursor) {
        RcsGroupRecord record = new RcsGroupRecord();
        record.fill(cursor);
        // The phone's group row also tells the group list's kind of thread, which the bin's group table has not.
        record.values.remove("thread_type");
        return record;
    }

    /** The RCS conversation of the group. */
    public String getConversationId() {
        return values.getAsString("conversation_id");
    }

    public void setName(String name) {
        values.put("name", name);
    }
}
