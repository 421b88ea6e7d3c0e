/*
 * Collects whole threads from search results and deletes them. Non-satellite threads go to
 * ConversationManager.recycleThreads. Then ConversationQueryService deletes them under token 1001,
 * or, when that service is absent or returns false, Conversation.startDeleteOnceForAll deletes
 * them and the message cache drops them. Finally every id is made positive, evicted from the
 * Conversation cache and marked deleted in SearchDeleteHandler.
 */
package app.batchdelete;

import localsearch.BackgroundExecutor;

import android.content.Context;
import android.database.Cursor;

import app.recycle.data.ConversationManager;
import rcs.group.ConversationQueryService;

import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.android.mms.util.MessageCacheManager;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.control.DeleteThreadListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchThreadsItem extends SearchItem {

    private ArrayList<Long> threadIds;

    public SearchThreadsItem() {
        threadIds = new ArrayList<>();
    }

    private void postDeleteEvent(Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }

        Collection<Long> idsTemp = ids;
        // The chatbot menu task runs on BackgroundExecutor with the full id list, negated ids
        // included.
        BackgroundExecutor.execute(new DeleteThreadListener.ChatbotMenuHideTask(idsTemp));
    }

    @Override
    public void collect(Cursor cursor, int index) {
        ItemRow itemRow = new ItemRow(cursor);
        CspLog.d("SearchThreadsItem", "searchData :" + itemRow.threadId);
        // message types 301 and 302 are kept with negated thread ids
        if (itemRow.messageType == 301 || itemRow.messageType == 302) {
            threadIds.add(-itemRow.threadId);
        } else {
            threadIds.add(itemRow.threadId);
        }
    }

    @Override
    public void deleteItems() {

        List<Long> satelliteThreadIds = new ArrayList<>();
        boolean needDelDB = true;
        Context context = MmsApp.getApplication().getApplicationContext();
        for (long threadId : threadIds) {
            // Ids are checked as stored, so negated ids from collect are looked up negated here.
            if (Conversation.get(context, threadId, false).isSatelliteMessage()) {
                satelliteThreadIds.add(threadId);
            }
        }

        // Satellite threads are left out of recycling only; idsToDelete below still contains them.
        List<Long> ids = new ArrayList<>(threadIds);
        ids.removeAll(satelliteThreadIds);
        ConversationManager.getInstance().recycleThreads(new ArrayList<>(ids), includeLocked);
        ArrayList<Long> idsToDelete = new ArrayList<>(threadIds);
        postDeleteEvent(idsToDelete);
        if (ConversationQueryService.getInstance() != null) {
            needDelDB = !ConversationQueryService.getInstance().deleteThreads(MmsApp.getApplication(), idsToDelete, deleteHelper, 1001);
        }

        if (needDelDB) {
            Conversation.startDeleteOnceForAll(deleteHelper, 1001, includeLocked, idsToDelete);
            MessageCacheManager.getInstance().removeThreads(idsToDelete, false);
        }

        for (Long threadId : threadIds) {
            if (threadId == null) {
                continue;
            }

            // Restores the sign from collect, e.g. -42 becomes 42, before the cache and
            // deleted-list updates.
            if (threadId < 0) {
                threadId = -threadId;
            }
            Conversation.removeFromCache(threadId);
            SearchDeleteHandler.markThreadDeleted(threadId);
        }

    }

    @Override
    public List<Long> getIds() {
        // Returns the internal list itself, so callers see later collects and can change it.
        return threadIds;
    }

}
