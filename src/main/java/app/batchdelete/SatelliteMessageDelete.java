/*
 * Deletes whole satellite threads picked in a search. collect records each row's thread id, and
 * deleteItems removes them all in one request on the satellite threads URI, then drops each id
 * from the conversation cache.
 */
package app.batchdelete;

import android.database.Cursor;

import com.android.mms.data.Conversation;
import com.android.mms.ui.satellitemessage.SatelliteUris;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class SatelliteMessageDelete extends SearchItem {

    private final ArrayList<Long> threadIds = new ArrayList<>();

    @Override
    public void collect(final Cursor cursor, final int selectCount) {
        final ItemRow item = new ItemRow(cursor);
        threadIds.add(item.threadId);
    }

    @Override
    public void deleteItems() {
        if (threadIds.isEmpty()) {
            return;
        }
        // Thread ids 3 and 8 give " _id IN ( 3,8 )". A thread id collected twice simply appears
        // twice in the list.
        String selection = " _id IN ( " + threadIds.stream().map(String::valueOf).collect(Collectors.joining(",")) + " )";
        deleteHelper.setDeleteToken(1009);
        deleteHelper.startDelete(1009, null,
                SatelliteUris.threads, selection, null);
        for (long threadId : threadIds) {
            Conversation.removeFromCache(threadId);
        }
    }
}
