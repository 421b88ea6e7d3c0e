/*
 * Gathers selected satellite message rows by their thread, then sends one delete request per
 * thread to the satellite messages URI. collect must run for every selected row before
 * deleteItems, because the map it fills is the only input to the deletes.
 */
package app.batchdelete;

import android.database.Cursor;
import android.os.Bundle;

import com.android.mms.ui.satellitemessage.SatelliteUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class BeidouConversationDelete extends SearchItem {

    private final HashMap<Long, List<Long>> messageIdsByThread = new HashMap<>();

    @Override
    public void collect(final Cursor cursor, final int selectCount) {
        // Rows given as (thread, id) pairs (5, 11), (5, 12) and (7, 3) end up as {5: [11, 12], 7:
        // [3]}.
        final ItemRow item = new ItemRow(cursor);
        List<Long> messageIds = messageIdsByThread.get(item.threadId);
        if (messageIds == null) {
            messageIds = new ArrayList<>();
        }
        messageIds.add(item.rowId);
        messageIdsByThread.put(item.threadId, messageIds);
    }

    @Override
    public void deleteItems() {
        if (messageIdsByThread.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, List<Long>> entry : messageIdsByThread.entrySet()) {
            Long threadId = entry.getKey();
            List<Long> messageIds = entry.getValue();
            if (threadId == null || messageIds == null || messageIds.isEmpty()) {
                break;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("table_type", 300);
            bundle.putBoolean("is_beidou_conv", true);
            // The bundle gets the absolute thread id while the selection keeps the signed one, so
            // thread -5 gives thread_id 5 here and "thread_id = -5 AND _id IN (11,12)" below.
            bundle.putLong("thread_id", Math.abs(threadId));
            String selection = "thread_id = " + threadId
                    + " AND " + "_id IN (" + messageIds.stream()
                            .map(String::valueOf).collect(Collectors.joining(",")) + ")";
            deleteHelper.setDeleteToken(1000);
            deleteHelper.startDelete(1000, bundle,
                    SatelliteUris.messages, selection, null);
        }
    }
}
