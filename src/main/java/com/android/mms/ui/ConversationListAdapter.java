package com.android.mms.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.conversation2.ConversationRecyclerViewListener;

import com.android.mms.data.Conversation;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.MmsOverScrollLayout;
import com.hihonor.mms.ui.control.DeleteThreadListener;

/**
 * The rows of the conversation list: one ConversationListItem for each thread of the cursor.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ItemHolder> {
    private static final String TAG = "ConversationListAdapter";

    /** The thread column of the cursor (Conversation.from reads the rest). */
    private static final int COLUMN_ID = 0;

    private static final int COLUMN_READ = 6;

    protected final Activity mActivity;

    protected final ConversationRecycleView mListView;

    protected final MessageListFragment mFragment;

    protected Cursor mCursor;

    private OnContentChangedListener mOnContentChangedListener;

    private OnAdapterReadyListener mOnAdapterReadyListener;

    private ConversationRecyclerViewListener mItemListener;

    private MmsOverScrollLayout mOverScrollLayout;

    private final ContentObserver mChangeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetChanged();
        }
    };

    private boolean mDirty;

    private boolean mShowSearchHeader;

    private boolean mSwipeEnabled = true;

    private int mSwipePosition = -1;

    private boolean mTouchDisabled;

    private int mSelectedSlot = -1;

    /** Receives the changes of the threads that the list shows. */
    public interface OnContentChangedListener {
        void onContentChanged(boolean isFinalUpdate, long newSize);

        void onDeleteThread(long threadId);

        boolean shouldHandleChange();

        void markAllAsRead();

        void onItemCountChanged(int itemCount);
    }

    /** Told when the rows of the first query are shown. */
    public interface OnAdapterReadyListener {
        void onAdapterReady();
    }

    /** Holds the row view of one thread. */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        final ConversationListItem item;

        ItemHolder(View view) {
            super(view);
            item = view.findViewById(R.id.mms_animation_list_item_view);
        }
    }

    public ConversationListAdapter(Activity activity, Cursor cursor, ConversationRecycleView listView,
            MessageListFragment fragment) {
        mActivity = activity;
        mListView = listView;
        mFragment = fragment;
        setHasStableIds(true);
        changeCursor(cursor);
    }

    // ---------------------------------------------------------------- cursor

    public Cursor getCursor() {
        return mCursor;
    }

    /** The cursor moved to the row of the position given, or null past the rows. */
    public Cursor getCursor(int position) {
        if (mCursor == null || mCursor.isClosed() || position < 0 || !mCursor.moveToPosition(position)) {
            return null;
        }
        return mCursor;
    }

    public Cursor getItemCursor(int position) {
        if (mCursor == null || position < 0 || position >= mCursor.getCount()) {
            throw new IndexOutOfBoundsException("no row " + position);
        }
        return getCursor(position);
    }

    /** Shows the rows of the cursor given and closes the one shown before. */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        Cursor old = mCursor;
        if (old != null) {
            old.unregisterContentObserver(mChangeObserver);
            old.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = cursor;
        if (cursor != null) {
            cursor.registerContentObserver(mChangeObserver);
            cursor.registerDataSetObserver(mDataSetObserver);
        }
        mSwipePosition = -1;
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
        if (cursor != null && mOnAdapterReadyListener != null) {
            mOnAdapterReadyListener.onAdapterReady();
        }
        if (mOnContentChangedListener != null) {
            mOnContentChangedListener.onItemCountChanged(getItemCount());
        }
    }

    protected void onContentChanged() {
        if (mOnContentChangedListener == null) {
            mDirty = true;
            return;
        }
        if (mOnContentChangedListener.shouldHandleChange()) {
            mOnContentChangedListener.onContentChanged(true, getItemCount());
        } else {
            mDirty = true;
        }
    }

    public boolean isDirty() {
        return mDirty;
    }

    /** A change that came while it could not be shown is shown now. */
    public void applyDirty() {
        mDirty = false;
        if (mOnContentChangedListener != null) {
            mOnContentChangedListener.onContentChanged(true, getItemCount());
        }
    }

    public void rebuildItems() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = getCursor(position);
        return cursor == null ? RecyclerView.NO_ID : cursor.getLong(COLUMN_ID);
    }

    /** Whether some thread of the list holds unread messages. */
    public boolean hasUnread() {
        if (mCursor == null || mCursor.isClosed()) {
            return false;
        }
        for (int i = 0; i < mCursor.getCount(); i++) {
            if (mCursor.moveToPosition(i) && mCursor.getInt(COLUMN_READ) == 0) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- rows

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.conversation_list_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        Cursor cursor = getCursor(position);
        if (cursor == null || holder.item == null) {
            return;
        }
        Conversation conversation = Conversation.from(mActivity, cursor);
        holder.item.bind(mActivity, conversation, cursor, mShowSearchHeader && mFragment.getListMode() == 1);
        holder.item.setEditMode(isInEditMode(),
                mListView != null && mListView.isIdSelected(conversation.getThreadId()));
        // The list wraps this adapter for its headers: the holder's position is the list position,
        // headers counted, and the holder has no stable id of its own, so the thread id is handed on.
        holder.itemView.setOnClickListener(v -> {
            if (mItemListener != null && !mTouchDisabled) {
                mItemListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        long threadId = conversation.getThreadId();
        holder.itemView.setOnLongClickListener(v -> mItemListener != null
                && mItemListener.onItemLongClick(v, holder.getAdapterPosition()
                        - (mListView == null ? 0 : mListView.getHeaderViewsCount()), threadId));
    }

    public boolean isInEditMode() {
        return mListView != null && mListView.isInEditMode();
    }

    public void resetSelection() {
        if (mListView != null) {
            mListView.setAllSelected(false);
        }
        notifyDataSetChanged();
    }

    // ---------------------------------------------------------------- swipe to delete

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        if (!enabled) {
            closeOpenSwipe();
        }
    }

    public boolean isSwipeMode() {
        return mSwipeEnabled && mSwipePosition >= 0;
    }

    public int getSwipePosition() {
        return mSwipePosition;
    }

    public void setSwipePosition(int position) {
        mSwipePosition = mSwipeEnabled ? position : -1;
    }

    public boolean hasOpenSwipe() {
        return mSwipePosition >= 0;
    }

    public void closeOpenSwipe() {
        if (mSwipePosition >= 0) {
            int position = mSwipePosition;
            mSwipePosition = -1;
            notifyItemChanged(position);
        }
    }

    public void resetSwipe() {
        mSwipePosition = -1;
    }

    /** The user confirmed deleting: the rows go and the listener deletes the threads. */
    public void confirmDelete(boolean animate, DeleteThreadListener listener) {
        mTouchDisabled = false;
        closeOpenSwipe();
        if (listener != null) {
            listener.onClick(null, android.content.DialogInterface.BUTTON_POSITIVE);
        }
    }

    public void cancelDelete() {
        mTouchDisabled = false;
        closeOpenSwipe();
    }

    public void onClearCanceled() {
        cancelDelete();
        notifyDataSetChanged();
    }

    public void refreshAfterDelete() {
        mSwipePosition = -1;
        notifyDataSetChanged();
    }

    public boolean isTouchDisabled() {
        return mTouchDisabled;
    }

    public void setTouchDisabled(boolean disabled) {
        mTouchDisabled = disabled;
    }

    // ---------------------------------------------------------------- others

    /** Marks the messages of the thread read. */
    public void markAsRead(long threadId) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.READ, 1);
        values.put(Telephony.Sms.SEEN, 1);
        String where = Telephony.Sms.THREAD_ID + "=? AND " + Telephony.Sms.READ + "=0";
        String[] args = {String.valueOf(threadId)};
        mActivity.getContentResolver().update(Telephony.Sms.CONTENT_URI, values, where, args);
        mActivity.getContentResolver().update(Telephony.Mms.CONTENT_URI, values, where, args);
        CspLog.i(TAG, "markAsRead " + threadId);
    }

    public void setOnContentChangedListener(OnContentChangedListener listener) {
        mOnContentChangedListener = listener;
    }

    public void setOnAdapterReadyListener(OnAdapterReadyListener listener) {
        mOnAdapterReadyListener = listener;
    }

    public void setItemListener(ConversationRecyclerViewListener listener) {
        mItemListener = listener;
    }

    public void setOverScrollLayout(MmsOverScrollLayout layout) {
        mOverScrollLayout = layout;
    }

    public void setShowSearchHeader(boolean show) {
        mShowSearchHeader = show;
    }

    /** The card slot the list shows the conversations of; -1 all. */
    public void setSelectedSlot(int slot) {
        mSelectedSlot = slot;
    }

    public int getSelectedSlot() {
        return mSelectedSlot;
    }
}
