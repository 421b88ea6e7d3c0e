/*
 * Watches a message list's scrolling and turns state changes into StateListener callbacks and into
 * rebinding of the rows on screen. onScrolled records the first visible position and the child
 * count, and onScrollStateChanged later uses them to walk the visible children; until onScrolled
 * has run, childCount is 0 and nothing is rebound. When scrolling goes idle or a drag starts,
 * tagged file-transfer rows (for a ConversationList2 listener) or tagged group-chat rows (for a
 * GroupChatAdapter listener) are reset and rebound. Only the change into idle also refreshes the
 * whole list.
 */
package app.fileloader;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MessageListCursorAdapter;
import com.android.mms.ui.MessageListItem;
import com.android.rcs.ui.ConversationList2;
import com.android.rcs.ui.GroupChatAdapter;
import com.android.rcs.ui.RcsGroupChatMessageListItem;
import com.android.rcs.ui.TextSpanCache;
import com.hihonor.rcs.ui.FileTransMessage;
import com.hihonor.rcs.ui.RcsChatMessage;
import com.hihonor.rcs.ui.RcsFileTransMessageListItem;

public class MessageListScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Optional adapter whose own scroll listener receives every onScrolled event; it is null when
     * the one-argument constructor is used, and forwarding is then skipped.
     */
    private MessageListCursorAdapter itemHelper;
    private StateListener listener;
    /**
     * Written only in onScrolled; the rebind loops read children 0..childCount-1 and add
     * firstVisiblePosition to get each row's adapter position.
     */
    private int firstVisiblePosition = 0;
    private int childCount = 0;
    /**
     * Last state seen by onScrollStateChanged, kept so the next call can tell a real move into
     * idle from a repeated idle.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    public MessageListScrollListener(StateListener listener) {
        this(listener, null);
    }
    public MessageListScrollListener(StateListener listener,MessageListCursorAdapter helper) {
       this.listener=listener;
       this.itemHelper=helper;
    }

    /**
     * 判断是否需要刷新
     *
     * @param oldState older state
     * @param newState new state
     * @return 布尔
     */
    private boolean shouldRefresh(int oldState, int newState) {
        // True only on a change into idle: SETTLING to IDLE gives true, IDLE to IDLE gives false,
        // and a move into DRAGGING never does.
        return newState == RecyclerView.SCROLL_STATE_IDLE && newState != oldState;
    }
    /**
     * 重新绑定当前屏幕的MessageListItem
     *
     * @param recyclerView recyclerView
     */
    private void rebindFileTransItems(RecyclerView recyclerView) {
        View view;
        for (int i = 0; i < childCount; i++) {
            view = recyclerView.getChildAt(i);
            if (!(view instanceof MessageListItem)) {
                continue;
            }
            MessageListItem listItem = (MessageListItem) view;
            // A non-null tag on the row is the marker this loop acts on; the tag is cleared before
            // the rebind, and the row gets firstVisiblePosition + i as its position.
            if (listItem instanceof RcsFileTransMessageListItem && null != view.getTag()) {
                MessageItem ftMsg = listItem.getMessageItem();
                FileTransMessage fileTransMessage = null;
                if (ftMsg instanceof FileTransMessage) {
                    fileTransMessage = (FileTransMessage) ftMsg;
                }
                if (fileTransMessage != null) {
                    fileTransMessage.resetState();
                    view.setTag(null);
                    ((RcsFileTransMessageListItem) listItem)
                            .bindFileTransMessage(fileTransMessage, false, firstVisiblePosition + i);
                }
            }
        }
    }
    /**
     * 重新绑定当前屏幕的RcsGroupChatMessageListItem
     *
     * @param recyclerView recyclerView
     */
    private void rebindGroupChatItems(RecyclerView recyclerView) {
        View view;
        for (int i = 0; i < childCount; i++) {
            view = recyclerView.getChildAt(i);
            if (!(view instanceof RcsGroupChatMessageListItem)) {
                continue;
            }
            RcsGroupChatMessageListItem listItem = (RcsGroupChatMessageListItem) view;
            // Same pattern as the file-transfer loop, but the tag and message sit on the nested
            // chatView, which may be null.
            if (listItem.chatView != null && listItem.chatView.getTag() != null) {
                RcsChatMessage rcsChatMessage = listItem.chatView.getMessageItem();
                if (rcsChatMessage != null) {
                    rcsChatMessage.resetState();
                    listItem.chatView.setTag(null);
                    listItem.chatView.bindMessage(rcsChatMessage);
                }
            }
        }
    }

    /**
     * 如果列表停止停止滚，重新绑定ChatView并刷新列表
     *
     * @param recyclerView recyclerView
     * @param oldState     原始状态
     */
    private void refreshFileTransItems(RecyclerView recyclerView, int oldState) {
        if (null != recyclerView) {
            rebindFileTransItems(recyclerView);
        }
        if (shouldRefresh(oldState, scrollState)) {
            // The cast holds because onScrollStateChanged calls this method only after checking
            // that listener is a ConversationList2.
            ConversationList2 chatlistActivity = (ConversationList2) listener;
            MessageListCursorAdapter adapter = chatlistActivity.getMessageListAdapter();
            if (null != adapter) {
                // The full list refresh runs only once scrolling has settled into idle, while the
                // per-row rebind above also runs when a drag starts.
                adapter.refreshList(true);
            }
        }
    }

    /**
     * 如果列表停止停止滚，重新绑定ChatView并刷新列表
     *
     * @param recyclerView recyclerView
     * @param oldState     原始状态
     */
    private void refreshGroupChatItems(RecyclerView recyclerView, int oldState) {
        if (null != recyclerView) {
            rebindGroupChatItems(recyclerView);
        }
        if (shouldRefresh(oldState, scrollState)) {
            // The caller has already checked that listener is a GroupChatAdapter; the whole data
            // set is redrawn only on the move into idle.
            GroupChatAdapter chatAdapter = (GroupChatAdapter) listener;
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Every new state is passed to the shared TextSpanCache first, whichever branch follows.
        TextSpanCache.getInstance().setPaused(newState);
        // The previous state must be read before scrollState is overwritten, because shouldRefresh
        // compares the two.
        int oldState = scrollState;
        scrollState = newState;

        switch (newState) {
            /* The RecyclerView is not currently scrolling. */
            case RecyclerView.SCROLL_STATE_IDLE:
                // fall through
            case RecyclerView.SCROLL_STATE_DRAGGING:
                // Idle and drag start both report false here, while settling reports true.
                listener.onSelectedChanged(false);

                // The listener's type picks which row kind is rebound; any other listener gets
                // only the onSelectedChanged call.
                if (listener instanceof ConversationList2) {
                    refreshFileTransItems(recyclerView, oldState);
                } else if (listener instanceof GroupChatAdapter) {
                    refreshGroupChatItems(recyclerView, oldState);
                }
                break;
            /* The RecyclerView is currently animating to a final position. */
            case RecyclerView.SCROLL_STATE_SETTLING:
                listener.onSelectedChanged(true);
            default:
                break;
        }
    }
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (itemHelper != null) {
            // Forwarded before the layout-manager check, so the helper sees scrolls even under a
            // non-linear layout.
            itemHelper.getScrollListener().onScrolled(recyclerView,dx,dy);
        }
        // With any other layout manager, the saved position and child count keep their previous
        // values.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.firstVisiblePosition = manager.findFirstVisibleItemPosition();
        this.childCount = manager.getChildCount();
        int totalItem = manager.getItemCount();

        // True when the last item is on screen: first 10 plus 5 children equals 15 items.
        // Requiring totalItem > 0 keeps an empty list (0 + 0 == 0) from matching.
        boolean lastVisibleFlag = (firstVisiblePosition + childCount) == totalItem;
        lastVisibleFlag = lastVisibleFlag && totalItem > 0;
        if (listener != null && lastVisibleFlag) {
            listener.onSelectedChanged(false);
        }
        if (listener != null && totalItem > 0) {
            // Reports true only when the list holds more items than are laid out, meaning it can
            // scroll; nothing is reported for an empty list.
            listener.onEnabledChanged(totalItem > childCount);
        }
    }
}
