/*
 * Copyright (c) Honor Device Co., Ltd. 2021-2023. All rights reserved.
 */

package com.android.mms.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.Telephony.Mms;
import android.provider.Telephony.MmsSms;
import android.provider.Telephony.Sms;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.MultiModeRecycleView;

import java.util.regex.Pattern;

/**
 * The messages of one conversation for its list: a MessageItem for each row of the
 * conversation's cursor (sms and mms mixed), shown by a MessageListItem.
 */
public class MessageListCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The columns of the rows of content://mms-sms/conversations/ID. */
    public static final String[] PROJECTION = {
        MmsSms.TYPE_DISCRIMINATOR_COLUMN, BaseColumns._ID, Sms.THREAD_ID, Sms.ADDRESS, Sms.BODY,
        Sms.SUBSCRIPTION_ID, Sms.DATE, Sms.DATE_SENT, Sms.READ, Sms.TYPE, Sms.STATUS, Sms.LOCKED,
        Sms.ERROR_CODE, Mms.SUBJECT, Mms.SUBJECT_CHARSET, Mms.MESSAGE_TYPE, Mms.MESSAGE_BOX,
        Mms.DELIVERY_REPORT, Mms.READ_REPORT, Mms.LOCKED
    };

    /** The column of the kind of the row: "sms" or "mms". */
    public static final int COLUMN_MSG_TYPE = 0;

    public static final int COLUMN_ID = 1;

    private static final String TAG = "MessageListCursorAdapter";

    private static final int CACHE_SIZE = 50;

    protected Context mContext;

    protected Cursor mCursor;

    protected MessageColumnsMap columnsMap;

    protected Pattern highlightPattern;

    protected MultiModeRecycleView listView;

    protected MessageItemCache itemCache = new MessageItemCache(CACHE_SIZE);

    /** Bubbles of messages that follow each other from one sender are drawn as a group. */
    protected boolean styleFlag = DialogStyler.getStyleFlag();

    /** The name shown over received messages of a group conversation, if any. */
    protected String displayFlag;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                notifyItemRangeChanged(0, getItemCount());
            }
        }
    };

    private final ContentObserver changeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            refreshList(false);
        }
    };

    private OnDataSetChangedListener onDataSetChangedListener;

    /** The message items of the rows, by the key of getCacheKey. */
    public static class MessageItemCache extends LruCache<Long, MessageItem> {
        public MessageItemCache(int maxSize) {
            super(maxSize);
        }
    }

    /** Told when the cursor of the conversation changed (a message came or went). */
    public interface OnDataSetChangedListener {
        void onDataSetChanged(MessageListCursorAdapter adapter);
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        MessageHolder(View view) {
            super(view);
        }
    }

    public MessageListCursorAdapter(Context context, Cursor cursor) {
        mContext = context;
        setHasStableIds(true);
        changeCursor(cursor);
    }

    /** The key of a message: sms ids as they are, mms ids negative (the two tables overlap). */
    public static long getCacheKey(String type, long msgId) {
        return MessageItem.isMms(type) ? -msgId : msgId;
    }

    public static long getStableId(boolean isMms, long msgId) {
        return isMms ? -msgId : msgId;
    }

    public void setListView(MultiModeRecycleView view) {
        listView = view;
    }

    public void setHighlight(Pattern highlight) {
        highlightPattern = highlight;
    }

    public void setOnDataSetChangedListener(OnDataSetChangedListener listener) {
        onDataSetChangedListener = listener;
    }

    // ---------------------------------------------------------------- cursor

    public Cursor getCursor() {
        return mCursor;
    }

    /** Shows the rows of the cursor given and closes the one shown before. */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        Cursor old = mCursor;
        if (old != null) {
            old.unregisterContentObserver(changeObserver);
        }
        mCursor = cursor;
        itemCache.evictAll();
        if (cursor != null) {
            columnsMap = new MessageColumnsMap(cursor);
            cursor.registerContentObserver(changeObserver);
        }
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }

    /** The conversation's messages changed: the owner queries them again. */
    public void refreshList(boolean force) {
        itemCache.evictAll();
        if (onDataSetChangedListener != null) {
            onDataSetChangedListener.onDataSetChanged(this);
        } else if (force) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    public int getMessageCount() {
        return getItemCount();
    }

    /** The number of text messages among the rows. */
    public int getSmsCount() {
        int count = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (mCursor.moveToPosition(i) && "sms".equals(mCursor.getString(COLUMN_MSG_TYPE))) {
                count++;
            }
        }
        return count;
    }

    /** The message item of the row at the position given, or null past the rows. */
    public Object getItem(int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return null;
        }
        return getCachedMessageItem(mCursor.getString(COLUMN_MSG_TYPE), mCursor.getLong(COLUMN_ID), mCursor);
    }

    @Override
    public long getItemId(int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return RecyclerView.NO_ID;
        }
        return getCacheKey(mCursor.getString(COLUMN_MSG_TYPE), mCursor.getLong(COLUMN_ID));
    }

    /** The message of the cursor row (moved to it by the caller), from the cache when there. */
    public MessageItem getCachedMessageItem(String type, long msgId, Cursor cursor) {
        MessageItem item = itemCache.get(getCacheKey(type, msgId));
        if (item == null && cursor != null) {
            item = createMessageItem(type, msgId, cursor);
            if (item != null) {
                itemCache.put(getCacheKey(type, msgId), item);
            }
        }
        return item;
    }

    /** Reads the message of the cursor row. */
    public MessageItem createMessageItem(String type, long msgId, Cursor cursor) {
        try {
            return new MessageItem(mContext, type, cursor, columnsMap, highlightPattern);
        } catch (RuntimeException e) {
            CspLog.e(TAG, "createMessageItem failed: " + e.getMessage());
            return null;
        }
    }

    public MessageItem findMessageItem(String type, long msgId, Cursor cursor, int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return getCachedMessageItem(type, msgId, cursor);
    }

    /** Loads the message items of positions for the callers that walk the selection. */
    public MessageListCursorAdapter getItemLoader() {
        return this;
    }

    public MessageItem loadMessageItem(int position, Cursor cursor) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return getCachedMessageItem(cursor.getString(COLUMN_MSG_TYPE), cursor.getLong(COLUMN_ID), cursor);
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    // ---------------------------------------------------------------- rows

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_list_item, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return;
        }
        onBindCursor(holder, mCursor);
    }

    /** Shows the message of the row the cursor stands on. */
    public void onBindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        MessageItem item = getCachedMessageItem(cursor.getString(COLUMN_MSG_TYPE), cursor.getLong(COLUMN_ID), cursor);
        if (item != null) {
            bindView(holder.itemView, cursor, item);
        }
    }

    protected void bindView(View view, Cursor cursor, MessageItem msgItem) {
        if (!(view instanceof MessageListItem)) {
            return;
        }
        MessageListItem listItem = (MessageListItem) view;
        boolean checked = listView instanceof MessageRecyclerView
                && ((MessageRecyclerView) listView).isMessageChecked(msgItem.mType, msgItem.mMsgId, msgItem.getUid(),
                msgItem.isLocked());
        listItem.bind(msgItem, listView != null && listView.isInEditMode(), checked,
                needShowMsgType(cursor.getPosition(), cursor));
    }

    /** The date shows over a message that came on another day than the one before. */
    protected boolean needShowMsgType(int position, Cursor cursor) {
        if (position == 0) {
            return true;
        }
        int dateColumn = columnsMap == null ? -1 : columnsMap.date;
        if (dateColumn < 0 || !cursor.moveToPosition(position - 1)) {
            return true;
        }
        long before = normalized(cursor);
        cursor.moveToPosition(position);
        long now = normalized(cursor);
        return before / android.text.format.DateUtils.DAY_IN_MILLIS != now / android.text.format.DateUtils.DAY_IN_MILLIS;
    }

    private long normalized(Cursor cursor) {
        long date = cursor.getLong(columnsMap.date);
        return "mms".equals(cursor.getString(COLUMN_MSG_TYPE)) ? date * 1000L : date;
    }
}
