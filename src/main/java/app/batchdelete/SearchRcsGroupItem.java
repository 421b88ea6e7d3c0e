/*
 * Deletes selected group-chat messages thread by thread. collect() groups row ids by thread id;
 * for each thread, deleteItems() reads the name of its group row, finds the conversation whose
 * recipient_ids equals that name, and hands the ids to ConversationManager against that
 * conversation's id. It then issues one delete per thread with token 1007, passing the absolute
 * thread id, the found conversation id and the group name as arguments. getIds() isn't overridden,
 * so these rows take no part in the locked-message query.
 */
package app.batchdelete;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import app.recycle.data.ConversationManager;
import com.android.mms.MmsApp;
import com.android.rcs.ui.RcsGroupChatComposeMessageFragment;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.FavoritesUtils;
import localsearch.QueryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRcsGroupItem extends SearchItem {
    private final HashMap<Long, List<Long>> threadGroups = new HashMap<>();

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

        Context context = MmsApp.getApplication().getApplicationContext();
        for (Map.Entry<Long, List<Long>> entry : this.threadGroups.entrySet()) {
            Long threadId = entry.getKey();
            List<Long> ids = entry.getValue();

            if (threadId == null || ids == null) {
                continue;
            }

            // A null group cursor, an empty name or a null conversation cursor skips the thread's
            // delete; an empty cursor instead leaves these at 0 and null, and the delete still
            // runs with them.
            long rcsGroupConversationThreadId = 0;
            String recvNumber = null;

            Cursor groups = QueryUtils.query(
                    context,
                    RcsGroupChatComposeMessageFragment.GROUPS_URI,
                    null,
                    "thread_id = ?",
                    new String[]{String.valueOf(threadId)},
                    null);

            if (groups == null) {
                continue;
            }

            // try-with-resources closes the cursor on the continue paths inside as well.
            try (Cursor cursor = groups) {
                // Throws IllegalArgumentException when the group rows have no name column, which
                // ends deleteItems() for the remaining threads.
                final int nameColId = cursor.getColumnIndexOrThrow("name");
                if (cursor.moveToFirst()) {
                    recvNumber = cursor.getString(nameColId);
                    if (TextUtils.isEmpty(recvNumber)) {
                        continue;
                    }

                    Cursor conv = QueryUtils.query(
                            context,
                            RcsGroupChatComposeMessageFragment.conversationsUri,
                            new String[]{"_id"},
                            "recipient_ids=?",
                            new String[]{recvNumber},
                            null);
                    if (conv == null) {
                        continue;
                    }
                    try (Cursor convCursor = conv) {
                        if (convCursor.moveToFirst()) {
                            // Only the first matching conversation is used.
                            rcsGroupConversationThreadId = convCursor.getLong(0);
                            CspLog.i("SearchRcsGroupItem",
                                    "groupInfo rcsThreadId = " + rcsGroupConversationThreadId);
                            ConversationManager
                                    .getInstance()
                                    .insertRecycleMessageForRcsGroup(rcsGroupConversationThreadId, ids);
                        }
                    }
                }
            }

            Bundle args = new Bundle();
            args.putLong("thread_id", Math.abs(threadId));
            args.putLong("rcs_thread_id", rcsGroupConversationThreadId);
            args.putString("group_id", recvNumber);

            this.deleteHelper.setDeleteToken(1007);
            this.deleteHelper.startDelete(
                    1007,
                    args,
                    RcsGroupChatComposeMessageFragment.GROUP_MESSAGE_URI2,
                    FavoritesUtils.getSelectionString("_id", ids),
                    null);
        }
    }
}
