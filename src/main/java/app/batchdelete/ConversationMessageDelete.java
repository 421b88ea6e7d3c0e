/*
 * Deletes selected messages from regular conversations, one request per thread. collect groups row
 * ids by thread. For each thread, deleteItems looks up the conversation to see whether it is a
 * group chat, which decides whether ids are matched against group_id or _id. It then sends the
 * delete to the thread's messages URI with the thread id as a query parameter.
 */
package app.batchdelete;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.message.MessageUris;

public class ConversationMessageDelete extends SearchItem {

    /**
     * Every list holds at least one id, because collect only stores a list right after adding an
     * id to it.
     */
    private final HashMap<Long, List<Long>> messageIdsByThread = new HashMap<>();

    @Override
    public void collect(final Cursor cursor, final int selectCount) {
        final ItemRow item = new ItemRow(cursor);
        List<Long> messageIds = messageIdsByThread.get(item.threadId);
        if (messageIds == null) {
            messageIds = new ArrayList<>();
        }
        messageIds.add(item.rowId);
        messageIdsByThread.put(item.threadId, messageIds);
    }

    /**
     * Builds an IN clause over the ids and pins it to the thread. For ids [4, 9], thread 12 and no
     * group chat it returns " _id IN ( 4, 9) AND thread_id = 12".
     */
    private String buildWhereClause(List<Long> messageIds, long threadId, boolean isGroupChat) {
        StringBuilder whereClause = new StringBuilder();
        if (isGroupChat) {
            whereClause.append(" group_id").append(" IN ( ");
        } else {
            whereClause.append(" _id").append(" IN ( ");
        }

        int index = 0;
        Iterator<Long> iterator = messageIds.iterator();

        while (iterator.hasNext()) {
            final Long id = iterator.next();
            int i = index++;
            if (i > 0) {
                whereClause.append(", ");
            }

            whereClause.append(id);
        }
        whereClause.append(")");
        whereClause.append(" AND ").append("thread_id").append(" = ").append(threadId);

        return whereClause.toString();
    }


    @Override
    public void deleteItems() {
        if (messageIdsByThread.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, List<Long>> entry : messageIdsByThread.entrySet()) {
            Long threadId = entry.getKey();
            List<Long> messageIds = entry.getValue();
            // The loop stops, rather than skips, at the first entry with a null key or list.
            // HashMap iteration order decides which threads were already sent by then.
            if (threadId == null || messageIds == null) {
                break;
            }
            final Context context = MmsApp.getApplication().getApplicationContext();
            Conversation conversation = Conversation.get(context, threadId, false);
            boolean isGroupChat = conversation.isGroupConversation();
            Uri uri = MessageUris.threadMessagesUri.buildUpon().appendQueryParameter(
                    "thread_id", String.valueOf(threadId)).build();
            Bundle bundle = new Bundle();
            bundle.putInt("table_type", 101);
            bundle.putLong("thread_id", threadId);

            deleteHelper.setDeleteToken(1004);
            deleteHelper.startDelete(1004, bundle,
                    uri, buildWhereClause(messageIds, threadId, isGroupChat), null);
        }
    }
}
