package rcs.group;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rcsgroup.GroupStatusUtils;

/**
 * Queries and deletes RCS group chats in the RCS provider: the groups (rcs_groups), with their
 * messages (rcs_group_message) and members (rcs_group_members) by thread.
 */
public class ConversationQueryService {
    private static final String TAG = "ConversationQueryService";

    private static final Uri GROUPS_URI = Uri.parse("content://rcsim/rcs_groups");

    private static final Uri GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");

    private static final Uri GROUP_MEMBERS_URI = Uri.parse("content://rcsim/rcs_group_members");

    private static final Uri THREADS_URI = Uri.parse("content://mms-sms/conversations");

    private static final ConversationQueryService INSTANCE = new ConversationQueryService();

    public static ConversationQueryService getInstance() {
        return INSTANCE;
    }

    /**
     * Lists the newest groups first, at most limit of them; groups that have ended are left out
     * unless includeEnded.
     */
    public void startGroupQuery(AsyncQueryHandler handler, int token, Context context, int limit,
            boolean includeEnded) {
        if (handler == null) {
            return;
        }
        handler.cancelOperation(token);
        String selection = includeEnded ? null : "(status IS NULL OR status != CAST(? AS INTEGER))";
        String[] args = includeEnded ? null : new String[] {String.valueOf(GroupStatusUtils.STATUS_ENDED)};
        handler.startQuery(token, context, GROUPS_URI, null, selection, args, "date DESC LIMIT " + limit);
    }

    /**
     * Deletes the RCS groups among the threads with their messages and members. True when every
     * thread was a group, so nothing is left for the ordinary delete; the handler hears of it
     * through onDeleteComplete.
     */
    public boolean deleteThreads(Context context, List<Long> threadIds, AsyncQueryHandler handler, int token) {
        return deleteGroups(context, threadIds, handler, token);
    }

    public boolean deleteThreadsOnce(Context context, Collection<Long> threadIds, AsyncQueryHandler handler,
            int token) {
        return deleteGroups(context, threadIds, handler, token);
    }

    private boolean deleteGroups(Context context, Collection<Long> threadIds, AsyncQueryHandler handler,
            int token) {
        if (context == null || threadIds == null || threadIds.isEmpty()) {
            return false;
        }
        List<String> groupThreads = new ArrayList<>();
        for (Long threadId : threadIds) {
            if (threadId != null && isGroupThread(context, threadId)) {
                groupThreads.add(String.valueOf(threadId));
            }
        }
        for (String threadId : groupThreads) {
            String[] args = {threadId};
            context.getContentResolver().delete(GROUP_MESSAGE_URI, "thread_id = ?", args);
            context.getContentResolver().delete(GROUP_MEMBERS_URI, "thread_id = ?", args);
        }
        boolean allGroups = groupThreads.size() == threadIds.size();
        if (!groupThreads.isEmpty()) {
            String selection = "thread_id IN (" + TextUtils.join(",", java.util.Collections.nCopies(groupThreads.size(), "?")) + ")";
            String[] args = groupThreads.toArray(new String[0]);
            if (handler != null) {
                handler.startDelete(token, null, GROUPS_URI, selection, args);
            } else {
                context.getContentResolver().delete(GROUPS_URI, selection, args);
            }
        }
        return allGroups;
    }

    private static boolean isGroupThread(Context context, long threadId) {
        try (Cursor cursor = context.getContentResolver().query(GROUPS_URI, new String[] {"_id"},
                "thread_id = ?", new String[] {String.valueOf(threadId)}, null)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (SQLiteException | IllegalArgumentException e) {
            CspLog.e(TAG, "query group thread failed");
            return false;
        }
    }

    /**
     * The space separated recipient ids of the thread, or null when there is no such thread.
     */
    public static String getRecipientIdsByThread(long threadId, int threadType, Context context) {
        if (context == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(THREADS_URI, new String[] {"recipient_ids"},
                "_id = ?", new String[] {String.valueOf(threadId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String ids = cursor.getString(0);
                return TextUtils.isEmpty(ids) ? null : ids;
            }
        } catch (SQLiteException | IllegalArgumentException e) {
            CspLog.e(TAG, "query recipient ids failed, type " + threadType);
        }
        return null;
    }
}
