/*
 * Groups selected RCS search rows by thread. For each thread it hands the messages to
 * ConversationManager.recycleRcsMessages, then asks ChatDeleter to delete them under token 1000
 * with a cookie that makes SearchDeleteHandler recheck the thread afterwards.
 */
package app.batchdelete;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.android.mms.MmsApp;
import com.android.rcs.ui.ChatDeleter;

import app.recycle.data.ConversationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRcsItem extends SearchItem {

    private HashMap<Long, List<Long>> messageIdsByThread;
    private Context context;
    private ChatDeleter rcsHelper;

    public SearchRcsItem() {
        messageIdsByThread = new HashMap<>();
        context = MmsApp.getApplication();
        rcsHelper = new ChatDeleter(context);
    }

    @Override
    public void collect(Cursor cursor, int index) {
        ItemRow itemRow = new ItemRow(cursor);
        // Row ids for the same thread accumulate in one list; duplicates are not filtered.
        List<Long> ids = messageIdsByThread.get(itemRow.threadId);
        if (ids == null) {
            ids = new ArrayList<>();
        }
        ids.add(itemRow.rowId);
        messageIdsByThread.put(itemRow.threadId, ids);
    }

    @Override
    public void deleteItems() {

        for (Map.Entry<Long, List<Long>> entry : messageIdsByThread.entrySet()) {
            Long threadId = entry.getKey();
            List<Long> values = entry.getValue();
            if (threadId == null || values == null) {
                break;
            }
            ConversationManager.getInstance().recycleRcsMessages(threadId, values, false);
            if (rcsHelper != null && !values.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putInt("table_type", 100);
                // Table type 100 sends cleanup to the first requery group of
                // removeConversationIfNeeded; the cookie's thread id is stored positive even when
                // the map key is negative.
                bundle.putLong("thread_id", Math.abs(threadId));
                rcsHelper.deleteMessages(deleteHelper, 1000, values, bundle);
            }
        }
    }

}
