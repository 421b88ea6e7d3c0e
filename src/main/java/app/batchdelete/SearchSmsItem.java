/*
 * Collects selected SMS search rows by thread and deletes them thread by thread. A thread's
 * messages first go to ConversationManager.recycleMessages unless it is a satellite conversation.
 * Then a delete under token 1000 starts against that thread's conversation uri, with a Bundle
 * cookie that SearchDeleteHandler uses to requery the thread.
 */
package app.batchdelete;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.recycle.data.ConversationManager;

import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchSmsItem extends SearchItem {

    private final HashMap<Long, List<Long>> messageIdsByThread = new HashMap<>();

    /**
     * Needs a non-empty list, because the first id is read directly. Example: ids 5 and 9, not a
     * group, locked excluded and a conversation uri give " _id IN ( 5, 9 )  AND locked=0 AND
     * 'fastmode'='fastmode'"; group conversations match group_id instead of _id.
     */
    private String buildWhereClause(List<Long> ids, boolean isConvUri, boolean isGroup, boolean accessLocked) {
        StringBuilder sb;

        if (isGroup) {
            sb = new StringBuilder(" group_id IN ( ");
            sb.append(ids.get(0));
        } else {
            sb = new StringBuilder(" _id IN ( ");
            sb.append(ids.get(0));
        }

        int size = ids.size();
        for (int i = 1; i < size; i++) {
            sb.append(", ");
            sb.append(ids.get(i));
        }
        sb.append(" ) ");

        if (!accessLocked) {
            sb.append(" AND locked=0");
        }
        if (isConvUri) {
            sb.append(" AND 'fastmode'='fastmode'");
        }

        return sb.toString();
    }

    @Override
    public void collect(Cursor cursor, int index) {
        ItemRow itemRow = new ItemRow(cursor);
        List<Long> ids = messageIdsByThread.get(itemRow.threadId);
        if (ids == null) {
            ids = new ArrayList<>();
        }

        ids.add(itemRow.rowId);
        messageIdsByThread.put(itemRow.threadId, ids);
    }

    @Override
    public void deleteItems() {
        CspLog.d("SearchSmsItem", "delete");
        if (messageIdsByThread.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, List<Long>> entry : messageIdsByThread.entrySet()) {
            Long threadId = entry.getKey();
            List<Long> values = entry.getValue();
            if (threadId == null || values == null) {
                break;
            }

            Conversation conversation = Conversation.get(
                    MmsApp.getApplication().getApplicationContext(), threadId, false);

            Uri.Builder builder = Uri.parse("content://sms/conversations/").buildUpon();

            boolean isGroupConversation = conversation.isGroupConversation();
            boolean isSatellite = conversation.isSatelliteMessage();
            // Satellite conversations skip the recycle step but are still deleted below, and their
            // is_beidou_conv flag triggers thread-row removal on completion.
            if (!isSatellite) {
                ConversationManager.getInstance().recycleMessages(threadId, values, isGroupConversation, includeLocked, false);
            }

            Uri uri = builder.appendEncodedPath(String.valueOf(threadId)).build();
            int requestType = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("table_type", requestType);
            bundle.putBoolean("is_beidou_conv", isSatellite);
            // The uri uses the raw thread id, while the cookie carries its absolute value.
            bundle.putLong("thread_id", Math.abs(threadId));
            // Registered before startDelete, so the pending count rises before any completion can
            // lower it.
            deleteHelper.setDeleteToken(1000);
            deleteHelper.startDelete(1000, bundle, uri,
                    buildWhereClause(values,
                            true,
                            isGroupConversation,
                            includeLocked), null);
        }
    }

    @Override
    public List<Long> getIds() {
        // Flattens every thread's ids into a new list; the order across threads follows HashMap
        // iteration.
        List<Long> set = new ArrayList<>();

        for (Map.Entry<Long, List<Long>> entry : messageIdsByThread.entrySet()) {
            set.addAll(entry.getValue());
        }

        return set;
    }
}
