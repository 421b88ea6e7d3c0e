/*
 * Tracks asynchronous search-driven deletes. setDeleteToken counts each started delete with a
 * token from 1000 to 1010 in PendingCounter. onDeleteComplete routes the Bundle cookie by token to
 * a cleanup step that requeries what is left of a thread, then either updates its message count or
 * drops it from the Conversation cache and records it in the shared deleted-thread list. Each
 * completion then decrements the counter. When the handler runs as the counter's idle Runnable, it
 * notifies the Callback and, 500 ms later, leaves the search result view's edit mode.
 */
package app.batchdelete;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.message.MessageUris;
import app.rcs3.FeatureFlags;
import app.recycle.data.ConversationManager;
import app.satellite.BeidouMessageManager;

import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.android.mms.ui.MessageListCursorAdapter;
import com.android.mms.ui.MessageListFragment;
import com.android.mms.ui.satellitemessage.SatelliteUris;
import com.android.rcs.ui.RcsGroupChatComposeMessageFragment;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.SearchResultView;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;
import com.dortavia.util.DortaViaUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localsearch.QueryUtils;

public class SearchDeleteHandler extends Conversation.ConversationQueryHandler implements Runnable {

    /**
     * Static and copy-on-write, so item classes, worker-thread cleanup and UI readers share one
     * list without locking; ids are appended, possibly more than once, and cleared only all at
     * once by clearDeletedThreads.
     */
    private static final List<Long> deletedThreadIds = new CopyOnWriteArrayList<>();
    private final MessageListFragment host;
    private Callback callback;

    public SearchDeleteHandler(ContentResolver cr, MessageListFragment ui) {
        super(cr);
        host = ui;
        // Registers this Runnable with the shared PendingCounter as its idle callback; run() then
        // reports through dispatchPending.
        PendingCounter.getInstance().setIdleCallback(this);
    }

    public static void markThreadDeleted(long threadId) {
        deletedThreadIds.add(threadId);
    }

    public static void clearDeletedThreads() {
        deletedThreadIds.clear();
    }

    private void deleteSatelliteThread(long threadId) {
        // The id is concatenated directly into the selection, e.g. 42 gives "thread_id = 42".
        String selection = "thread_id" + " = " + threadId;
        QueryUtils.delete(MmsApp.getApplication().getApplicationContext(), Conversation.URI_CONVERSATIONS_DELETE_ONCE_FOR_ALL, selection, null);
        CspLog.i("SearchDeleteAsyncHandler", "delete thread after delete satellite message");
    }

    private void deleteRcsThread(long threadId) {
        String selection = "thread_id" + " = " + threadId;
        QueryUtils.delete(MmsApp.getApplication().getApplicationContext(), SatelliteUris.threads, selection, null);
    }

    private void dispatchPending() {
        if (callback != null) {
            callback.onDeleteFinished();
        }
        // The callback is notified first; refreshSearchView runs 500 ms later on the main handler
        // and acts only if the result view still exists and is in edit mode.
        MainHandler.getMainHandler().postDelayed(this::refreshSearchView, 500);
    }

    public static boolean isThreadDeleted(long threadId) {
        return deletedThreadIds.contains(threadId);
    }

    private void refreshSearchView() {
        if (host == null) {
            return;
        }
        SearchResultView searchResultView = host.getSearchResultView();
        if (searchResultView != null && searchResultView.isEditModeActive()) {
            searchResultView.exitEditMode();
            host.onSearchEditModeExited();
        }
    }

    private void handleDeleteResult(int tableId, Object cookie) {
        // Cleanup runs before the decrement, so the idle callback cannot fire while the last
        // thread is still being checked.
        dispatchCookie(tableId, cookie);
        reportDeleteToken(tableId);
    }

    private void dispatchCookie(int tableId, Object cookie) {
        // Null or non-Bundle cookies skip cleanup, but both completion paths still decrement the
        // counter for tokens in range.
        if (cookie == null) {
            CspLog.d("SearchDeleteAsyncHandler", "cookie is null");
            return;
        }

        if (!(cookie instanceof Bundle)) {
            CspLog.d("SearchDeleteAsyncHandler", "cookie is not Long");
            return;
        }

        Bundle bundle = (Bundle) cookie;
        // Token 1000 is used by SearchSmsItem and SearchRcsItem; token 1001, used by
        // SearchThreadsItem, has no case here and only moves the counter.
        switch (tableId) {
            case 1000:
                removeConversationIfNeeded(bundle);
                break;
            case 1004:
            case 1005:
            case 1006:
                removeRecycleConversationIfNeeded(bundle);
                break;
            case 1007:
                removeRcsGroupIfNeeded(bundle);
                break;
            default:
                break;
        }

    }

    private void reportDeleteToken(int tableId) {
        // Uses the same 1000 to 1010 range as reportDeleteStart, so increments and decrements
        // cover the same tokens.
        if (tableId < 1000 || tableId > 1010) {
            return;
        }

        PendingCounter.getInstance().decrement(tableId);
    }

    private void removeConversationIfNeeded(Bundle cookie) {
        Context context = MmsApp.getApplication().getApplicationContext();
        int tableType = cookie.getInt("table_type");
        // -1 is the default when the cookie has no thread_id, and it ends cleanup early.
        long uriStr = cookie.getLong("thread_id", -1);

        Uri conversationUri = null;
        Conversation conversation = null;
        if (uriStr == -1) {
            CspLog.d("SearchDeleteAsyncHandler", "uriStr is null when TABLE_SMS");
            return;
        }

        conversation = Conversation.get(context, uriStr, false);
        if (FeatureFlags.isRcsPropConfigOn()) {
            conversationUri = conversation.getUriWhenRcsPropConfigOn();
        } else {
            conversationUri = conversation.getUri();
        }
        if (conversationUri == null) {
            CspLog.r("SearchDeleteAsyncHandler", "conversationUri is null when removeConversationIfNeeded");
            return;
        }

        String[] projection = MessageListCursorAdapter.PROJECTION;
        // Types 2 and 100 (SearchRcsItem sends 100) and types 1 and 300 (SearchSmsItem sends 1)
        // share the same requery; only the second group also deletes a Beidou thread row, and any
        // other type does nothing.
        switch (tableType) {
            case 2:
            case 100:
                try (Cursor cursor = QueryUtils.query(
                        context, conversationUri, projection, null, null, null)) {
                    // If messages remain, the new count is stored and the thread is kept; the
                    // return still closes the cursor through try-with-resources. A null cursor
                    // counts as empty, so the thread is dropped.
                    if (cursor != null && cursor.getCount() != 0) {
                        conversation.setMessageCount(cursor.getCount());
                        return;
                    }
                    Conversation.removeFromCache(uriStr);
                    deletedThreadIds.add(uriStr);
                }
                break;

            case 1:
            case 300:
                try (Cursor cursor = QueryUtils.query(
                        context, conversationUri, projection, null, null, null)) {
                    if (cursor != null && cursor.getCount() != 0) {
                        conversation.setMessageCount(cursor.getCount());
                        return;
                    }
                    Conversation.removeFromCache(uriStr);
                    deletedThreadIds.add(uriStr);
                    // For Beidou conversations the thread row is also deleted: through
                    // SatelliteUris.threads when BeidouMessageManager.isMsgTypeConfigured() is
                    // true, otherwise through Conversation.URI_CONVERSATIONS_DELETE_ONCE_FOR_ALL.
                    if (cookie.getBoolean("is_beidou_conv", false)) {
                        if (BeidouMessageManager.isMsgTypeConfigured()) {
                            deleteRcsThread(uriStr);
                        } else {
                            deleteSatelliteThread(uriStr);
                        }
                    }
                }
                break;

            default:
                // do nothing
                break;
        }
    }

    private void removeRcsGroupIfNeeded(Bundle cookie) {
        long uriStr = cookie.getLong("thread_id", -1);
        long rcsThreadId = cookie.getLong("rcs_thread_id", -1);
        String groupUri = cookie.getString("group_id");
        // All three keys are required; a missing one stops cleanup here, while the caller still
        // decrements the counter.
        if (uriStr == -1 || rcsThreadId == -1 || TextUtils.isEmpty(groupUri)) {
            CspLog.d("SearchDeleteAsyncHandler", "threadId is invalid when SEARCH_DELETE_RCS_GROUP_MSG");
            return;
        }

        Context context = MmsApp.getApplication().getApplicationContext();
        String selection = "thread_id = ?";
        String[] selectionArgs = {String.valueOf(uriStr)};
        try (Cursor cursor = QueryUtils.query(
                context,
                RcsGroupChatComposeMessageFragment.GROUP_MESSAGE_URI,
                null,
                selection,
                selectionArgs,
                null)) {
            // Unlike the other checks, a null cursor leaves the group alone, and only a confirmed
            // empty result deletes it. The group id is appended as a path segment, and the cache
            // entry removed is rcs_thread_id, not the thread_id that was queried.
            if (cursor != null && cursor.getCount() == 0) {
                Uri uri = Uri.parse("content://rcsim/delete_mass_conversation/")
                        .buildUpon()
                        .appendPath(groupUri)
                        .build();
                QueryUtils.delete(context, uri, null, null);
                Conversation.removeFromCache(rcsThreadId);
                deletedThreadIds.add(rcsThreadId);
            }
        }
    }

    private void removeRecycleConversationIfNeeded(Bundle cookie) {
        int tableType = cookie.getInt("table_type");
        long threadId = cookie.getLong("thread_id", -1);

        if (threadId == -1) {
            CspLog.d("SearchDeleteAsyncHandler", "threadId invalid when removeRecycleConversationIfNeeded:"
                    + tableType);
            return;
        }

        Context context = MmsApp.getApplication().getApplicationContext();
        switch (tableType) {
            case 101:
            case 102:
                // Types 101 and 102 requery the conversation's recycle uri, with the ordering
                // setting passed as a query parameter, e.g. isOrderByDateSent=true.
                Uri queryUri = Conversation.get(context, threadId, false).getRecycleUri();
                if (queryUri == null) {
                    CspLog.r("SearchDeleteAsyncHandler", "queryUri is null when removeRecycleConversationIfNeeded");
                    return;
                }
                queryUri = queryUri.buildUpon().appendQueryParameter("isOrderByDateSent",
                                String.valueOf(HwMessageUtils.isMessagesOrderWithDateSent()))
                        .build();
                try (Cursor cursor = QueryUtils.query(context, queryUri, MessageListCursorAdapter.PROJECTION, null, null, null)) {
                    if (cursor != null && cursor.getCount() != 0) {
                        Conversation.get(context, threadId, false).setMessageCount(cursor.getCount());
                        return;
                    }
                    Conversation.removeFromCache(threadId);
                    deletedThreadIds.add(threadId);
                }
                break;
            // Type 103 queries the RCS recycle table by thread id and, when nothing is left, also
            // removes the thread from ConversationManager's recycle data before evicting it from
            // the cache.
            case 103:
                String selection = "thread_id = ?";
                String[] selectionArgs = {String.valueOf(threadId)};
                try (Cursor cursor = QueryUtils.query(
                        context, MessageUris.RCS_RECYCLE_URI, null, selection, selectionArgs, null)) {
                    if (cursor != null && cursor.getCount() != 0) {
                        Conversation.get(context, threadId, false).setMessageCount(cursor.getCount());
                        return;
                    }
                    ConversationManager.getInstance().removeRecycleThread(threadId);
                    Conversation.removeFromCache(threadId);
                    deletedThreadIds.add(threadId);
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    private void reportDeleteStart(int tableId) {
        if (tableId < 1000 || tableId > 1010) {
            return;
        }

        // 记录操作的事务积压量
        PendingCounter.getInstance().increment(tableId);
    }

    @Override
    public void setDeleteToken(int tableId) {
        super.setDeleteToken(tableId);
        reportDeleteStart(tableId);
    }

    @Override
    protected void onDeleteComplete(int tableId, Object cookie, int result) {
        super.onDeleteComplete(tableId, cookie, result);
        CspLog.d("SearchDeleteAsyncHandler", "result :" + result
                + " token :" + tableId + ", cookie:" + cookie);
        // On the main thread the cleanup, which runs content-provider queries, moves to the work
        // handler; otherwise it runs inline in the same order as handleDeleteResult.
        if (DortaViaUtils.isMainThread()) {
            MainHandler.getWorkHandler().post(() -> handleDeleteResult(tableId, cookie));
        } else {
            dispatchCookie(tableId, cookie);
            reportDeleteToken(tableId);
        }
    }

    @Override
    protected void onQueryComplete(int tableId, Object cookie, Cursor cursor) {
        super.onQueryComplete(tableId, cookie, cursor);
        // Only token 1010 is answered: a SearchDeleteOperation cookie is told whether the query
        // returned at least one row, and a null cursor counts as no data.
        if (tableId != 1010) {
            return;
        }

        boolean hasData = cursor != null && cursor.getCount() > 0;
        if (cookie instanceof SearchDeleteOperation) {
            SearchDeleteOperation operation = (SearchDeleteOperation) cookie;
            operation.doOperation(hasData);
        }
    }

    @Override
    public void run() {
        dispatchPending();
    }

    /**
     * Only one callback is held: setting another replaces it, and null turns notification off.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onDeleteFinished();
    }

}
