package com.android.mms.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.ui.adapter.HeaderRecyclerView;

import java.util.HashSet;
import java.util.List;

import operation.DeleteOperation;
import operation.FavoriteOperation;
import operation.LockOperation;
import operation.RecycleOperation;
import operation.SatelliteDeleteOperation;

/**
 * The list of the messages of a conversation. While it is edited, messages are selected by their
 * key (the same as MessageListCursorAdapter.getCacheKey) to be deleted, locked or forwarded.
 */
public class MessageRecyclerView extends MultiModeRecycleView {
    /** The menu items of the recycle bin's edit bar: put back, delete for good. */
    public static final int MENU_ID_RECYCLE_RESTORE = 278925441;
    public static final int MENU_ID_RECYCLE_DELETE = 278925442;

    private boolean isDeleteOneMsgConv;

    private SelectionListener messageSelectionListener;

    private RecyclerViewListener recyclerViewListener;

    private int displayState;

    /**
     * Told when the list changes its size (the keyboard or a panel came or went) and when it enters
     * or leaves edit mode.
     */
    public interface RecyclerViewListener {
        void onListSizeChanged(int left, int top, int right, int bottom);

        void onEnterEditMode();

        void onExitEditMode();
    }

    /** What the operations on the selected messages (delete, lock, favorite) work with. */
    public interface SelectionListener {
        BaseComposeFragment getFragment();

        List<MessageItem> getMessageList();

        ProgressRunner getProgressRunner();

        AsyncQueryHandler getQueryHandler();

        long getThreadId();

        boolean isGroupMode();

        /** The id of the row of a message given by its unique id (the group id of a group message). */
        long resolveMsgId(long uid, long msgId);

        void setOperating(boolean operating);

        boolean shouldSkipRecycle();
    }

    /** The listener of the operations on the messages of a satellite conversation. */
    public interface OperationListener extends SelectionListener {
    }

    /** Runs a long operation behind a progress dialog, then the step after it on the main thread. */
    public interface ProgressRunner {
        void runWithProgress(Runnable task, Runnable onDone, int titleRes);
    }

    public MessageRecyclerView(Context context) {
        super(context);
    }

    public MessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The number of messages of the list. */
    public int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    /** The number of text messages (sms) of the list. */
    public int getSmsCount() {
        MessageListCursorAdapter adapter = getCachedAdapter(false);
        if (adapter == null) {
            return 0;
        }
        return adapter.getSmsCount();
    }

    /** Whether the message of the type and id given is selected: the selection holds the ids of the list's rows. */
    public boolean isMessageChecked(String type, long msgId, long uid, boolean locked) {
        if (getRecorder() == null) {
            return false;
        }
        long key = MessageListCursorAdapter.getCacheKey(type, msgId);
        return isIdSelected(key);
    }

    /** The conversation held one message only, which is being deleted (the thread goes with it). */
    public boolean isDeleteOneMsgConv() {
        return isDeleteOneMsgConv;
    }

    public void setIsDeleteOneMsgConv(boolean deleteOneMsgConv) {
        isDeleteOneMsgConv = deleteOneMsgConv;
    }

    /** What the operations on the selection work with. */
    public void setSelectionListener(SelectionListener listener) {
        messageSelectionListener = listener;
    }

    public void setRecyclerViewListener(RecyclerViewListener listener) {
        recyclerViewListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && recyclerViewListener != null) {
            recyclerViewListener.onListSizeChanged(left, top, right, bottom);
        }
    }

    /** The state of the screen the list is shown in (edit, keyboard, panel). */
    public void setDisPlayState(int state) {
        displayState = state;
    }

    public int getDisPlayState() {
        return displayState;
    }

    /** The adapter of the messages; with refresh, it shows its rows again first. */
    public MessageListCursorAdapter getCachedAdapter(boolean refresh) {
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (adapter instanceof HeaderRecyclerView.HeaderFooterAdapter) {
            adapter = ((HeaderRecyclerView.HeaderFooterAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof MessageListCursorAdapter)) {
            return null;
        }
        if (refresh) {
            adapter.notifyDataSetChanged();
        }
        return (MessageListCursorAdapter) adapter;
    }

    /** The shown messages take their edit look (check boxes) and the screen its selection menu. */
    @Override
    public void enterEditMode(int mode) {
        super.enterEditMode(mode);
        getCachedAdapter(true);
        if (recyclerViewListener != null) {
            recyclerViewListener.onEnterEditMode();
        }
    }

    /** The screen leaves its selection menu, also when an operation on the selection ends it. */
    @Override
    public void exitEditMode() {
        super.exitEditMode();
        if (recyclerViewListener != null) {
            recyclerViewListener.onExitEditMode();
        }
    }

    /** Selects the message at the position, the one a menu was opened on. */
    public void selectPosition(int position) {
        setItemChecked(position, true);
        setItemSelected(position);
    }

    /** Marks the message at the position selected. */
    public void setItemSelected(int position) {
        MessageListCursorAdapter adapter = getCachedAdapter(false);
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        onItemSelectionChanged(adapter.getItemId(position), true, position);
    }

    /** The selection count shows again. */
    public void refreshSelectionCount() {
        onChanged();
    }

    /** The message at the position was deleted: it leaves the selection. */
    public void onItemDeleted(int position) {
        MessageListCursorAdapter adapter = getCachedAdapter(false);
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            onItemSelectionChanged(adapter.getItemId(position), false, position);
        }
    }

    /**
     * The keys of the selected messages as the operations read them: type, L (locked) or U, and
     * the id, e.g. "sms,U,42".
     */
    public HashSet<String> getSelectedKeys() {
        HashSet<String> keys = new HashSet<>();
        MessageListCursorAdapter adapter = getCachedAdapter(false);
        Cursor cursor = adapter == null ? null : adapter.getCursor();
        if (cursor == null || getRecorder() == null) {
            return keys;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (!cursor.moveToPosition(position)) {
                continue;
            }
            String type = cursor.getString(MessageListCursorAdapter.COLUMN_MSG_TYPE);
            long id = cursor.getLong(MessageListCursorAdapter.COLUMN_ID);
            if (!isIdSelected(MessageListCursorAdapter.getCacheKey(type, id))) {
                continue;
            }
            MessageItem item = adapter.getCachedMessageItem(type, id, cursor);
            boolean locked = item != null && item.isLocked();
            keys.add(type + (locked ? ",L," : ",U,") + id);
        }
        return keys;
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Deletes the selected messages of a satellite conversation; null without a listener. */
    public DeleteOperation getSatelliteDeleteOperation() {
        if (!(messageSelectionListener instanceof OperationListener)) {
            return null;
        }
        return new SatelliteDeleteOperation(getActivity(), getSelectedKeys(),
                (OperationListener) messageSelectionListener, this);
    }

    /** Deletes the selected messages; null without a listener. */
    public DeleteOperation getDeleteOperation() {
        if (messageSelectionListener == null) {
            return null;
        }
        return new DeleteOperation(getActivity(), getSelectedKeys(), messageSelectionListener, null, null, this);
    }

    /** Locks (or unlocks) the selected messages; null without a listener. */
    public LockOperation getLockOperation(boolean locked) {
        if (messageSelectionListener == null) {
            return null;
        }
        return new LockOperation(getActivity(), getSelectedKeys(), messageSelectionListener, null, this, locked);
    }

    /** Copies the selected messages into the favorites; null without a listener. */
    public FavoriteOperation getFavoriteOperation() {
        if (messageSelectionListener == null) {
            return null;
        }
        return new FavoriteOperation(getActivity(), getSelectedKeys(), messageSelectionListener, null, this);
    }

    /**
     * Runs the action of a menu item of the edit bar on the selection: the recycle bin puts the
     * messages back or deletes them for good.
     */
    public void handleMenuAction(int itemId) {
        if (messageSelectionListener == null) {
            return;
        }
        if (itemId == MENU_ID_RECYCLE_RESTORE || itemId == MENU_ID_RECYCLE_DELETE) {
            new RecycleOperation(getActivity(), getSelectedKeys(), messageSelectionListener, null, this,
                    itemId == MENU_ID_RECYCLE_RESTORE).start();
        }
    }

    /** The list shows its last message (it cannot scroll further down). */
    public boolean isAtBottom() {
        return !canScrollVertically(1);
    }
}
