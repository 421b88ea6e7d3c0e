package app.message;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row read from a table, kept to be written to another one, such as the recycle bin's copy.
 */
public class CursorRecord {
    protected final ContentValues values = new ContentValues();

    /** Copies every column of the cursor's row, except the row id, which the new table gives. */
    protected void fill(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            if ("_id".equals(name)) {
                continue;
            }
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(name, cursor.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(name);
                    break;
                default:
                    values.put(name, cursor.getString(i));
                    break;
            }
        }
    }

    public long getThreadId() {
        Long threadId = values.getAsLong("thread_id");
        return threadId == null ? 0 : threadId;
    }

    public void setThreadId(long threadId) {
        values.put("thread_id", threadId);
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }
}
