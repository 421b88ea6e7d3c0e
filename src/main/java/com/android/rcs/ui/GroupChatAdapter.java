package com.android.rcs.ui;

import android.content.Context;
import android.database.Cursor;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.fileloader.StateListener;

import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.rcs.ui.RcsChatMessage;

import java.util.regex.Pattern;

/**
 * The messages of a group chat, from a cursor over rcsim/rcs_group_message (oldest first), each
 * shown by a RcsGroupChatMessageListItem: on the right when the user sent it, on the left when
 * received, in the middle for a notice of the group. Messages are read from their rows once and
 * kept by row id until the cursor changes.
 */
public class GroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StateListener {
    /** View type of a received message. */
    public static final int VIEW_TYPE_RECEIVED = 0;

    /** View type of a message the user sent. */
    public static final int VIEW_TYPE_SENT = 1;

    /** View type of a notice of the group (a member joined, the name changed ...). */
    public static final int VIEW_TYPE_NOTICE = 2;

    private static final String TAG = "GroupChatAdapter";

    private static final int CACHE_SIZE = 100;

    /** Told by a message's file when its transfer moved on. */
    public interface MessageCallback {
        void onMessageChanged(RcsChatMessage message);
    }

    /** What the adapter hands each message: its file's changes and its errors. */
    public interface MessageItemListener extends MessageCallback {
        void onItemError(CancelableMessage message, int error);
    }

    /** Told when a message could not be read or shown. */
    public interface OnItemErrorListener {
        void onItemError(CancelableMessage message, int error);
    }

    /** Told when the messages change: shown again, or their rows changed and must be read again. */
    public interface DataSetChangedListener {
        void onDataSetChanged();

        void onContentChanged();
    }

    /** The positions of the columns of a rcs_group_message cursor; -1 for a missing one. */
    public static class ColumnsMap {
        private final int messageId;

        private final int threadId;

        private final int date;

        private final int type;

        private final int status;

        private final int fileMode;

        private final int fileType;

        private final int read;

        private final int address;

        private final int body;

        private final int globalId;

        private final int mentionList;

        public ColumnsMap(Cursor cursor) {
            messageId = cursor.getColumnIndex("_id");
            threadId = cursor.getColumnIndex("thread_id");
            date = cursor.getColumnIndex("date");
            type = cursor.getColumnIndex("type");
            status = cursor.getColumnIndex("status");
            fileMode = cursor.getColumnIndex("file_mode");
            fileType = cursor.getColumnIndex("file_type");
            read = cursor.getColumnIndex("read");
            address = cursor.getColumnIndex("address");
            body = cursor.getColumnIndex("body");
            globalId = cursor.getColumnIndex("global_id");
            mentionList = cursor.getColumnIndex("mention_list");
        }

        public int getMessageIdColumn() {
            return messageId;
        }

        public int getThreadIdColumn() {
            return threadId;
        }

        public int getDateColumn() {
            return date;
        }

        public int getTypeColumn() {
            return type;
        }

        public int getStatusColumn() {
            return status;
        }

        public int getFileModeColumn() {
            return fileMode;
        }

        public int getFileTypeColumn() {
            return fileType;
        }

        public int getReadColumn() {
            return read;
        }

        public int getAddressColumn() {
            return address;
        }

        public int getBodyColumn() {
            return body;
        }

        public int getGlobalIdColumn() {
            return globalId;
        }

        public int getMentionListColumn() {
            return mentionList;
        }
    }

    public final RcsGroupChatMessageRecyclerView recyclerView;

    protected final Context context;

    protected final boolean selectable;

    protected final BaseComposeFragment composeFragment;

    protected Pattern highlight;

    protected final MessageItemListener itemListener = new MessageItemListener() {
        @Override
        public void onMessageChanged(RcsChatMessage message) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemError(CancelableMessage message, int error) {
            if (errorListener != null) {
                errorListener.onItemError(message, error);
            }
        }
    };

    private final LruCache<Long, CancelableMessage> messageCache = new LruCache<>(CACHE_SIZE);

    private Cursor cursor;

    private long threadId;

    private OnItemErrorListener errorListener;

    private DataSetChangedListener dataSetChangedListener;

    private boolean settling;

    public GroupChatAdapter(Context context, Cursor cursor, RcsGroupChatMessageRecyclerView recyclerView,
            boolean selectable, BaseComposeFragment fragment) {
        this.context = context;
        this.cursor = cursor;
        this.recyclerView = recyclerView;
        this.selectable = selectable;
        this.composeFragment = fragment;
        setHasStableIds(true);
    }

    /** Reads the message of the row the cursor is on. */
    protected CancelableMessage createMessage(Cursor cursor) throws MmsException {
        return new CancelableMessage(context, cursor, itemListener, selectable, highlight);
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Shows the rows of another cursor; the old one is closed. */
    public void changeCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        messageCache.evictAll();
        if (old != null && !old.isClosed()) {
            old.close();
        }
        notifyDataSetChanged();
        if (dataSetChangedListener != null) {
            dataSetChangedListener.onDataSetChanged();
        }
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setHighlightPattern(Pattern pattern) {
        highlight = pattern;
    }

    public void setOnItemErrorListener(OnItemErrorListener listener) {
        errorListener = listener;
    }

    public void setOnDataSetChangedListener(DataSetChangedListener listener) {
        dataSetChangedListener = listener;
    }

    /** Forgets the messages read, so the next binding reads them again. */
    public void resetItemCache() {
        messageCache.evictAll();
    }

    /** The message at the position of the cursor; null when there is none or it cannot be read. */
    public CancelableMessage getMessage(int position, Cursor from) {
        if (from == null || from.isClosed() || !from.moveToPosition(position)) {
            return null;
        }
        long id = from.getLong(from.getColumnIndexOrThrow("_id"));
        CancelableMessage message = messageCache.get(id);
        if (message == null) {
            try {
                message = createMessage(from);
                messageCache.put(id, message);
            } catch (MmsException | IllegalArgumentException e) {
                CspLog.w(TAG, "message " + id + " can't be read");
                return null;
            }
        }
        return message;
    }

    /** The view type of the row the cursor is on. */
    public int getItemType(Cursor from) {
        int column = from.getColumnIndex("type");
        int type = column < 0 ? 0 : from.getInt(column);
        if (type == CancelableMessage.TYPE_TEXT_SENT || type == CancelableMessage.TYPE_FILE_SENT) {
            return VIEW_TYPE_SENT;
        }
        if (type == CancelableMessage.TYPE_TEXT_RECEIVED || type == CancelableMessage.TYPE_FILE_RECEIVED) {
            return VIEW_TYPE_RECEIVED;
        }
        return VIEW_TYPE_NOTICE;
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return RecyclerView.NO_ID;
        }
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public int getItemViewType(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return VIEW_TYPE_NOTICE;
        }
        return getItemType(cursor);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rcs_group_chat_message_list_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CancelableMessage message = getMessage(position, cursor);
        if (message != null && holder.itemView instanceof RcsGroupChatMessageListItem) {
            ((RcsGroupChatMessageListItem) holder.itemView).bind(message, getItemViewType(position),
                    recyclerView != null && recyclerView.isInEditMode(), !settling);
        }
    }

    /** Told whether the list is longer than the screen; a list that fits cannot be flung. */
    @Override
    public void onEnabledChanged(boolean enable) {
        if (!enable) {
            settling = false;
        }
    }

    /** Told whether the list is being flung: files are read again only once it stops. */
    @Override
    public void onSelectedChanged(boolean select) {
        settling = select;
    }
}
