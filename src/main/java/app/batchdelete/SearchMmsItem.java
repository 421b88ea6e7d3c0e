/*
 * Deletes selected MMS messages thread by thread. collect() groups row ids under their thread id;
 * deleteItems() first reports each group to ConversationManager and then issues one delete per
 * thread with token 1000, passing a table type and the absolute thread id as arguments. getIds()
 * flattens every group so these messages join the locked-message query.
 */
package app.batchdelete;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;

import app.recycle.data.ConversationManager;
import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMmsItem extends SearchItem {
    /**
     * Thread id to row ids in collect order; each list holds at least one id, which
     * buildSelection() relies on.
     */
    private final HashMap<Long, List<Long>> threadGroups = new HashMap<>();

    @Override
    public void collect(Cursor c, int id) {
        ItemRow row = new ItemRow(c);
        List<Long> ids = threadGroups.get(row.threadId);

        if (ids == null) {
            ids = new ArrayList<>();
        }
        ids.add(row.rowId);

        // The put matters only for a new list; for an existing one it stores the same reference
        // again.
        threadGroups.put(row.threadId, ids);
    }

    @Override
    public void deleteItems() {
        CspLog.d("SearchMmsItem", "delete");
        if (this.threadGroups.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, List<Long>> entry : this.threadGroups.entrySet()) {
            Long threadId = entry.getKey();
            List<Long> ids = entry.getValue();
            if (threadId == null || ids == null) {
                break;
            }
            // ConversationManager hears of the deletion before the delete is issued, with
            // includeLocked passed through.
            ConversationManager.getInstance().onMessagesDeleted(threadId, ids, false, this.includeLocked, false);

            Bundle args = new Bundle();
            args.putInt("table_type", 2);
            // A thread id of -4 is passed as 4.
            args.putLong("thread_id", Math.abs(threadId));

            this.deleteHelper.setDeleteToken(1000);
            // isGroupCmp is false, so rows are matched by _id, and smsinb is true, so the fastmode
            // term is always appended.
            this.deleteHelper.startDelete(1000, args,
                    Telephony.Mms.CONTENT_URI,
                    this.buildSelection(ids, true, false, this.includeLocked), null);
        }
    }

    /**
     * ids must not be empty, since ids.get(0) throws otherwise. collect always puts at least one
     * id in each group. Example: [4, 9] with includeLocked false and smsinb true gives " _id IN (
     * 4, 9 )  AND locked=0 AND 'fastmode'='fastmode'".
     */
    private String buildSelection(List<Long> ids, boolean smsinb, boolean isGroupCmp,
                                  boolean includeLocked) {
        StringBuilder selection;
        if (isGroupCmp) {
            selection = new StringBuilder(" group_id IN ( ").append(ids.get(0));
        } else {
            selection = new StringBuilder(" _id IN ( ").append(ids.get(0));
        }
        int idCount = ids.size();
        for (int idx = 1; idx < idCount; ++idx) {
            selection.append(", ").append(ids.get(idx));
        }
        selection.append(" ) ");
        if (!includeLocked) {
            selection.append(" AND locked=0");
        }
        if (smsinb) {
            selection.append(" AND 'fastmode'='fastmode'");
        }
        return selection.toString();
    }

    @Override
    public List<Long> getIds() {
        // Builds a new list on each call, in HashMap iteration order, so thread order is
        // unspecified.
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, List<Long>> entry : this.threadGroups.entrySet()) {
            ids.addAll(entry.getValue());
        }
        return ids;
    }
}
