/*
 * Deletes selected RCS messages thread by thread: collect() groups row ids by thread id, and
 * deleteItems() issues one delete per thread with token 1005 against the RCS message URI, with the
 * thread id added as a query parameter and repeated in the selection. getIds() isn't overridden,
 * so these rows take no part in the locked-message query.
 */
package app.batchdelete;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.message.MessageUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRcsItem2 extends SearchItem {
    private final HashMap<Long, List<Long>> threadGroups = new HashMap<>();

    /**
     * Example: ids [3, 8] in thread 12 give " _id IN ( 3, 8) AND thread_id = 12".
     */
    private String buildSelection(List<Long> ids, long threadId) {
        StringBuilder selection = new StringBuilder(" _id IN ( ");
        int index = 0;
        for (long id : ids) {
            if (index++ > 0) {
                selection.append(", ");
            }
            selection.append(id);
        }
        selection.append(")");
        selection.append(" AND thread_id = ").append(threadId);

        return selection.toString();
    }

    @Override
    public void collect(Cursor c, int id) {
        ItemRow row = new ItemRow(c);
        List<Long> ids = threadGroups.get(row.threadId);

        if (ids == null) {
            ids = new ArrayList<>();
        }
        ids.add(row.rowId);

        threadGroups.put(row.threadId, ids);
    }

    @Override
    public void deleteItems() {
        if (this.threadGroups.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, List<Long>> entry : this.threadGroups.entrySet()) {
            Long threadId = entry.getKey();
            List<Long> ids = entry.getValue();
            if (threadId == null || ids == null) {
                break;
            }
            Uri uri = MessageUris.RCS_MESSAGE_URI.buildUpon().appendQueryParameter("thread_id",
                    String.valueOf(threadId)).build();
            Bundle args = new Bundle();
            args.putInt("table_type", 102);
            // The thread id is passed as is here, while SearchMmsItem passes its absolute value.
            args.putLong("thread_id", threadId);

            this.deleteHelper.setDeleteToken(1005);
            this.deleteHelper.startDelete(1005, args, uri,
                    buildSelection(ids, threadId), null);
        }
    }
}
