/*
 * Deletes selected messages from RCS group chats, one request per thread, after collect has
 * grouped row ids by thread. For each thread, deleteItems reads the name column of the thread's
 * conversation row and finds the recipient row whose recipient_ids equals that value. That row's
 * _id becomes the thread id in the RCS group URI, and the row ids go into an _id IN selection. A
 * thread is skipped when either cursor is null or empty, or when the name is empty.
 */
package app.batchdelete;

import localsearch.QueryUtils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.message.MessageUris;

public class RcsGroupThreadDelete extends SearchItem {

    /**
     * Every list holds at least one id, because collect only stores a list after adding an id to
     * it.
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
     * For ids [4, 9] this yields "_id IN (4,9)". No thread condition is added, because the thread
     * is chosen through the URI's query parameter instead.
     */
    private String buildIdInClause(List<Long> messageIds) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("_id").append(" IN (");

        int index = 0;
        Iterator<Long> iterator = messageIds.iterator();

        while (iterator.hasNext()) {
            final Long id = iterator.next();
            int i = index++;
            if (i > 0) {
                whereClause.append(",");
            }

            whereClause.append(id);
        }
        whereClause.append(")");

        return whereClause.toString();
    }


    @Override
    public void deleteItems() {
        if (messageIdsByThread.isEmpty()) {
            return;
        }
        final Context context = MmsApp.getApplication().getApplicationContext();
        for (Map.Entry<Long, List<Long>> entry : messageIdsByThread.entrySet()) {
            Long threadId = entry.getKey();
            List<Long> messageIds = entry.getValue();
            if (threadId == null || messageIds == null) {
                continue;
            }

            // Both cursors are opened in try-with-resources, so each is closed even when a
            // continue leaves the loop body early.
            try (Cursor c = QueryUtils.query(context,
                    MessageUris.conversationUri, null, "thread_id = ?",
                    new String[]{String.valueOf(threadId)}, null)) {
                if (c == null) {
                    continue;
                }
                // A conversation cursor without a name column throws here, which ends deleteItems
                // and leaves the remaining threads unsent.
                int recipientIndex = c.getColumnIndexOrThrow("name");
                if (c.moveToFirst()) {
                    String recipientIds = c.getString(recipientIndex);
                    if (TextUtils.isEmpty(recipientIds)) {
                        continue;
                    }
                    try (Cursor recipientCursor = QueryUtils.query(context,
                            MessageUris.recipientUri, new String[]{"_id"},
                            "recipient_ids=?",
                            new String[]{recipientIds}, null)) {
                        if (recipientCursor == null) {
                            continue;
                        }
                        if (recipientCursor.moveToFirst()) {
                            // Only the first matching recipient row is used. Its _id becomes the
                            // thread_id query parameter, while the bundle keeps the original
                            // thread id.
                            long rcsThreadId = recipientCursor.getLong(0);
                            CspLog.i("SearchRecycleRcsGroupItem",
                                    "groupInfo rcsThreadId = " + rcsThreadId);
                            Bundle bundle = new Bundle();
                            bundle.putInt("table_type", 103);
                            bundle.putLong("thread_id", threadId);
                            Uri uri = MessageUris.rcsGroupUri.buildUpon().appendQueryParameter(
                                    "thread_id", String.valueOf(rcsThreadId)).build();
                            deleteHelper.setDeleteToken(1006);
                            deleteHelper.startDelete(1006, bundle,
                                    uri, buildIdInClause(messageIds), null);
                        }
                    }
                }
            }
        }
    }
}
