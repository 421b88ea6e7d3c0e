package app.batchdelete;

import android.database.Cursor;

import com.android.mms.ui.CursorColumns;

import java.util.HashMap;
import java.util.List;

/**
 * One kind of selected search result. collect runs once per cursor row, and deleteItems() issues
 * the deletes. setDeleteHelper() and setIncludeLocked() must come first, as executeDelete() does.
 */
public abstract class SearchItem {
    protected HashMap<Integer, ItemRow> rows = new HashMap<>();
    protected boolean includeLocked;
    protected SearchDeleteHandler deleteHelper;

    public void collect(Cursor c, int id) {
        ItemRow row = new ItemRow(c);
        this.rows.put(id, row);
    }

    public void setIncludeLocked(boolean includeLocked) {
        this.includeLocked = includeLocked;
    }

    public void setDeleteHelper(SearchDeleteHandler helper) {
        this.deleteHelper = helper;
    }

    public abstract void deleteItems();

    /**
     * Null by default, and collectQueryIds() skips null.
     */
    public List<Long> getIds() {
        return null;
    }

    public static class ItemRow {
        public long rowId;
        public long threadId;
        public int messageType;
        public int subtype;

        /**
         * Reads the row the cursor currently points at.
         */
        public ItemRow(Cursor c) {
            this.rowId = CursorColumns.getRowId(c);
            this.threadId = CursorColumns.getThreadId(c);
            this.messageType = CursorColumns.getMessageType(c);
            this.subtype = CursorColumns.getSubtype(c);
        }
    }
}
