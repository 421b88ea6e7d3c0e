package com.android.rcs.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.fileloader.StateListener;

import com.android.mms.attachment.ui.mediapicker.AudioPlayer;
import com.android.mms.util.ItemLoader;
import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.rcs.ui.RcsChatMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The messages of a group chat, from a cursor over rcsim/rcs_group_message (oldest first), each
 * shown by a RcsGroupChatMessageListItem: on the right when the user sent it, on the left when
 * received, in the middle for a notice of the group. Messages are read from their rows once and
 * kept by row id until the cursor changes.
 */
public class GroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StateListener {
    /** View type of a notice of the group (a member joined, the name changed ...): never selected. */
    public static final int VIEW_TYPE_NOTICE = 0;

    /** View type of a received message. */
    public static final int VIEW_TYPE_RECEIVED = 1;

    /** View type of a message the user sent. */
    public static final int VIEW_TYPE_SENT = 2;

    private static final String TAG = "GroupChatAdapter";

    private static final int CACHE_SIZE = 100;

    /** Told by a message's file when its transfer moved on. */
    public interface MessageCallback extends RcsChatMessage.MessageCallback {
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
            messageCache.remove(message.getMessageId());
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

    private String groupId;

    private String ownerAddress;

    private boolean memberNameTitle;

    private Map<Long, Boolean> itemStates = new HashMap<>();

    private Map<String, String> memberNames = new HashMap<>();

    private Handler handler = new Handler(Looper.getMainLooper());

    private ItemLoader thumbnailLoader;

    private final AudioPlayer audioPlayer;

    private float scale = 1.0f;

    /** Rows deleted but still in the cursor: hidden until the next cursor comes. */
    private final Set<Long> removedIds = new HashSet<>();

    /** The cursor row of each position while rows are hidden, else null. */
    private int[] rowMap;

    /** Told when the rows of the cursor changed (a message came, was sent or deleted): the screen reads them again. */
    private final ContentObserver changeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (dataSetChangedListener != null) {
                dataSetChangedListener.onContentChanged();
            }
        }
    };

    public GroupChatAdapter(Context context, Cursor cursor, RcsGroupChatMessageRecyclerView recyclerView,
            boolean selectable, BaseComposeFragment fragment) {
        this.context = context;
        this.cursor = cursor;
        this.recyclerView = recyclerView;
        this.selectable = selectable;
        this.composeFragment = fragment;
        this.audioPlayer = new AudioPlayer(context);
        if (cursor != null) {
            cursor.registerContentObserver(changeObserver);
        }
        setHasStableIds(true);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    /** The user's own number in the group. */
    public void setOwnerAddress(String ownerAddress) {
        this.ownerAddress = ownerAddress;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    /** Whether a received message shows its sender's name in the group (set by setMemberNames). */
    public void setMemberNameTitle(boolean memberNameTitle) {
        this.memberNameTitle = memberNameTitle;
    }

    /** The names the members gave themselves in the group, by number. */
    public void setMemberNames(Map<String, String> names) {
        memberNames = names == null ? new HashMap<>() : new HashMap<>(names);
        notifyDataSetChanged();
    }

    /** The check states that the rows show in edit mode, by message id; the adapter writes them as it shows rows. */
    public void setItemStates(Map<Long, Boolean> states) {
        itemStates = states == null ? new HashMap<>() : states;
    }

    /** The handler of the screen's thread: thumbnails are handed on through it. */
    public void setHandler(Handler handler) {
        if (handler == null) {
            return;
        }
        this.handler = handler;
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
        }
        thumbnailLoader = new ItemLoader(context, handler);
    }

    /** Loads the thumbnails of the pictures and videos of the messages; null before setHandler. */
    public ItemLoader getThumbnailLoader() {
        return thumbnailLoader;
    }

    /** Plays the voice messages of the list. */
    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    /** The text size the rows show (1 the normal size). */
    public void setScale(float scale) {
        this.scale = scale;
        notifyDataSetChanged();
    }

    /** The message of the row id, from the messages read, else from the cursor; null when it is not shown. */
    public CancelableMessage findMessage(long msgId) {
        CancelableMessage message = messageCache.get(msgId);
        if (message != null || cursor == null || cursor.isClosed()) {
            return message;
        }
        int idColumn = cursor.getColumnIndex("_id");
        for (int row = 0; idColumn >= 0 && cursor.moveToPosition(row); row++) {
            if (cursor.getLong(idColumn) == msgId) {
                int position = rowMap == null ? row : java.util.Arrays.binarySearch(rowMap, row);
                return position < 0 ? null : getMessage(position, cursor);
            }
        }
        return null;
    }

    /** Drops the deleted messages from the list at once, before the cursor without them comes. */
    public void removeSelected(List<Long> ids) {
        handler.post(() -> {
            removedIds.addAll(ids);
            for (Long id : ids) {
                messageCache.remove(id);
                itemStates.remove(id);
            }
            buildRowMap();
            notifyDataSetChanged();
        });
    }

    private void buildRowMap() {
        if (removedIds.isEmpty() || cursor == null || cursor.isClosed()) {
            rowMap = null;
            return;
        }
        int idColumn = cursor.getColumnIndex("_id");
        int[] rows = new int[cursor.getCount()];
        int count = 0;
        for (int row = 0; idColumn >= 0 && cursor.moveToPosition(row); row++) {
            if (!removedIds.contains(cursor.getLong(idColumn))) {
                rows[count++] = row;
            }
        }
        rowMap = java.util.Arrays.copyOf(rows, count);
    }

    /** The cursor row shown at the position, -1 for none. */
    private int toRow(int position) {
        if (rowMap == null) {
            return position;
        }
        return position >= 0 && position < rowMap.length ? rowMap[position] : -1;
    }

    /** A new cursor comes: the rows hidden after a delete are left out by it, and are shown from it. */
    public void prepareCursorChange() {
        removedIds.clear();
        rowMap = null;
    }

    /** The new cursor is shown: the screen is told. */
    public void onCursorSwapped() {
        if (dataSetChangedListener != null) {
            dataSetChangedListener.onDataSetChanged();
        }
    }

    /** The screen is gone: thumbnails and playing stop, the messages read are dropped. */
    public void release() {
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }
        audioPlayer.stop();
        messageCache.evictAll();
        handler.removeCallbacksAndMessages(null);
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
            old.unregisterContentObserver(changeObserver);
            old.close();
        }
        if (newCursor != null) {
            newCursor.registerContentObserver(changeObserver);
        }
        buildRowMap();
        notifyDataSetChanged();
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
        if (from == null || from.isClosed() || !from.moveToPosition(from == cursor ? toRow(position) : position)) {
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
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }
        return rowMap == null ? cursor.getCount() : rowMap.length;
    }

    @Override
    public long getItemId(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(toRow(position))) {
            return RecyclerView.NO_ID;
        }
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public int getItemViewType(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(toRow(position))) {
            return VIEW_TYPE_NOTICE;
        }
        return getItemType(cursor);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rcs_groupchat_message_list_item_recv, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CancelableMessage message = getMessage(position, cursor);
        if (message != null && holder.itemView instanceof RcsGroupChatMessageListItem) {
            RcsGroupChatMessageListItem item = (RcsGroupChatMessageListItem) holder.itemView;
            boolean editMode = recyclerView != null && recyclerView.isInEditMode();
            item.bind(message, getItemViewType(position), editMode, !settling);
            item.setTextScale(scale);
            String name = memberNames.get(message.getAddress());
            if (memberNameTitle && name != null) {
                item.setSenderName(name);
            }
            boolean checked = editMode && recyclerView.isIdSelected(message.getMessageId());
            itemStates.put(message.getMessageId(), checked);
            item.setChecked(checked);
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
