package com.android.mms.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.util.SparseLongArray;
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

import com.android.mms.ui.views.MmsViewSuperLayout;
import com.google.android.mms.MmsException;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.rcs.chatbot.ui.RcsCardMessageItem;
import com.hihonor.rcs.chatbot.ui.RcsMaapCardMessageListItem;
import com.hihonor.rcs.chatbot.ui.RcsMultiMaapCardMessageListItem;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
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
        Mms.DELIVERY_REPORT, Mms.READ_REPORT, Mms.LOCKED, MmsSms.PendingMessages.ERROR_TYPE
    };

    /** The column of the kind of the row: "sms" or "mms". */
    public static final int COLUMN_MSG_TYPE = 0;

    public static final int COLUMN_ID = 1;

    private static final String TAG = "MessageListCursorAdapter";

    private static final int CACHE_SIZE = 50;

    /** The view types of a chatbot's single card and card carousel. */
    private static final int TYPE_CARD = 2;

    private static final int TYPE_MULTI_CARD = 3;

    /** The heights, pictures and scroll places of the card rows, kept across binds. */
    private final Map<String, Integer> cardSizeCache = new HashMap<>();

    private final Map<String, Boolean> cardImageCache = new HashMap<>();

    private final Map<String, int[]> cardScrollCache = new HashMap<>();

    protected Context mContext;

    /** The context under the name the recycle bin's list uses. */
    protected Context context;

    protected Cursor mCursor;

    /** The columns of the rows: the list's own order until a cursor tells its columns. */
    protected MessageColumnsMap columnsMap = new MessageColumnsMap();

    protected Pattern highlightPattern;

    /** The highlight under the name the recycle bin's list uses. */
    protected Pattern pattern;

    protected MultiModeRecycleView listView;

    protected MessageItemCache itemCache = new MessageItemCache(CACHE_SIZE);

    protected LayoutInflater inflater;

    /** The scale of the text of the messages, from the font size setting. */
    protected float textScale = 1.0f;

    protected TextSpanLinkingCache textSpanCache;

    protected HwCustMessageListAdapter custAdapter;

    /** The days and kinds of the messages bound, by position, to place the headers between them. */
    protected final SparseLongArray dateByPosition = new SparseLongArray();

    protected final SparseIntArray typeByPosition = new SparseIntArray();

    protected boolean disableLayoutCallback;

    protected MessageListItem.ItemLayoutCallback itemLayoutCallback;

    protected MmsViewSuperLayout.OnLoadImageCompleteListener loadImageCompleteListener;

    /** Told of the taps on the suggestions of the chatbot cards. */
    protected RcsMaapCardMessageListItem.SuggestionClickListener suggestionClickListener;

    /** The view type of the row made or bound last. */
    protected int viewType;

    protected int flingState = RecyclerView.SCROLL_STATE_IDLE;

    /** The conversation was opened from a notification. */
    protected boolean fromNotification;

    /** The avatars of the senders show (a conversation with several). */
    protected boolean bindMode;

    /** The avatar flag under the name the recycle bin's list uses. */
    protected boolean showAvatar;

    /** The handler of the screen that resends failed messages. */
    protected Handler itemHandler;

    /*
     * The same columns, cache, highlight, list, inflater and handler under the names the
     * favorites list uses; syncFieldNames keeps them the same objects.
     */
    protected MessageColumnsMap mColumnsMap;
    protected MessageItemCache mMessageItemCache;
    protected Pattern mHighlight;
    protected MultiModeRecycleView mListView;
    protected LayoutInflater mInflater;
    protected Handler mMsgHandler;

    /** The text size and style the rows were formatted with; a change formats them again. */
    protected Object mFormatState;

    /** Bubbles of messages that follow each other from one sender are drawn as a group. */
    protected boolean styleFlag = DialogStyler.getStyleFlag();

    /** The name shown over received messages of a group conversation, if any. */
    protected String displayFlag;

    /** The conversation's messages changed: the header days are worked out again. */
    protected final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            dateByPosition.clear();
            typeByPosition.clear();
        }
    };

    protected final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            flingState = newState;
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
        this.context = context;
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);
        textSpanCache = TextSpanLinkingCache.getInstance(context).orElse(null);
        initResourceCache();
        Object cust = HwCustUtils.createObj(HwCustMessageListAdapter.class, context);
        custAdapter = cust instanceof HwCustMessageListAdapter ? (HwCustMessageListAdapter) cust : null;
        changeCursor(cursor);
        syncFieldNames();
    }

    private void syncFieldNames() {
        mColumnsMap = columnsMap;
        mMessageItemCache = itemCache;
        mHighlight = highlightPattern;
        mListView = listView;
        mInflater = inflater;
        mMsgHandler = itemHandler;
    }

    /** The text scale and the style of the bubbles the rows are formatted with now. */
    protected void initResourceCache() {
        textScale = PreferenceUtils.getFontScale(mContext, "pref_key_sms_font_scale", 1.0f);
        styleFlag = DialogStyler.getStyleFlag();
        mFormatState = textScale + ":" + styleFlag;
    }

    /** Whether the cursor can be read at its row. */
    protected boolean isCursorValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed() && !cursor.isBeforeFirst() && !cursor.isAfterLast();
    }

    public void setColorPattern(Pattern highlight) {
        setHighlight(highlight);
    }

    public void setMsgHandler(Handler handler) {
        setMsgListItemHandler(handler);
    }

    /**
     * The adapter of the list given, which it watches while it scrolls.
     *
     * @param isMsgListEmpty whether the conversation had no messages when it opened
     * @param conversationType the kind of conversation (0 a plain one)
     */
    public MessageListCursorAdapter(Context context, Cursor cursor, HwRecyclerView list, boolean isMsgListEmpty,
            int conversationType) {
        this(context, cursor);
        setupListView(list);
    }

    /** The list the rows are shown in: it is told when it scrolls, for the pictures to load after. */
    protected void setupListView(HwRecyclerView list) {
        if (list instanceof MultiModeRecycleView) {
            listView = (MultiModeRecycleView) list;
        }
        if (list != null) {
            list.removeOnScrollListener(scrollListener);
            list.addOnScrollListener(scrollListener);
        }
        syncFieldNames();
    }

    /** The thread key of a message (as getCacheKey): the key its linked text is cached by. */
    public static long getMessageThreadId(String type, long msgId) {
        return getCacheKey(type, msgId);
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
        syncFieldNames();
    }

    public void setHighlight(Pattern highlight) {
        highlightPattern = highlight;
        pattern = highlight;
        syncFieldNames();
    }

    public void setMsgListItemHandler(Handler handler) {
        itemHandler = handler;
        syncFieldNames();
    }

    public void setShowAvatar(boolean show) {
        bindMode = show;
        showAvatar = show;
    }

    public void setFromNotification(boolean fromNotification) {
        this.fromNotification = fromNotification;
    }

    public void setItemLayoutCallback(MessageListItem.ItemLayoutCallback callback) {
        itemLayoutCallback = callback;
    }

    public void setOnLoadImageComplete(MmsViewSuperLayout.OnLoadImageCompleteListener listener) {
        loadImageCompleteListener = listener;
    }

    public void setTextScale(float scale) {
        textScale = scale;
    }

    /** Whether the cursor can still be read. */
    protected boolean isCursorUsable(Cursor cursor) {
        return cursor != null && !cursor.isClosed() && cursor.getCount() > 0;
    }

    public void setSuggestionClickListener(RcsMaapCardMessageListItem.SuggestionClickListener listener) {
        suggestionClickListener = listener;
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
            // The map keeps the kind the adapter was made with (the satellite list reads attachments).
            columnsMap = columnsMap instanceof AttachmentColumns ? new AttachmentColumns(cursor)
                    : new MessageColumnsMap(cursor);
            // The recycle bin's messages (its all_messages view) hold their time in date_sms.
            if (cursor.getColumnIndex("date") < 0 && cursor.getColumnIndex("date_sms") >= 0) {
                columnsMap.date = cursor.getColumnIndex("date_sms");
            }
            mColumnsMap = columnsMap;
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
            return createItem(type, cursor, cursor.getPosition());
        } catch (MmsException | RuntimeException e) {
            CspLog.e(TAG, "createMessageItem failed: " + e.getMessage());
            return null;
        }
    }

    /** Reads the message of the cursor row at the position; lists built on this one read theirs. */
    protected MessageItem createItem(String type, Cursor cursor, int position) throws MmsException {
        String body = MessageItem.isMms(type) || columnsMap.body < 0 ? null : cursor.getString(columnsMap.body);
        if (body != null && body.contains("generalPurposeCard")) {
            return new RcsCardMessageItem(mContext, type, cursor, columnsMap, highlightPattern);
        }
        return new MessageItem(mContext, type, cursor, columnsMap, highlightPattern);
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

    /** Told when a message is pressed long, to open its menu. */
    public interface OnMessageLongClickListener {
        void onMessageLongClick(View view, MessageItem item);
    }

    private OnMessageLongClickListener messageLongClickListener;

    public void setOnMessageLongClickListener(OnMessageLongClickListener listener) {
        messageLongClickListener = listener;
    }

    /** A message was pressed long. */
    protected void onItemLongClick(View view, MessageItem item) {
        if (messageLongClickListener != null && item != null) {
            messageLongClickListener.onMessageLongClick(view, item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mCursor == null || !mCursor.moveToPosition(position) || columnsMap == null) {
            return 0;
        }
        return getItemType(mCursor);
    }

    /** The view type of the row the cursor stands on: 0 received, 1 sent. */
    public int getItemType(Cursor cursor) {
        MessageItem item = getCachedMessageItem(cursor.getString(COLUMN_MSG_TYPE), cursor.getLong(COLUMN_ID),
                cursor);
        if (item instanceof RcsCardMessageItem && ((RcsCardMessageItem) item).getRcsMultiCard() != null) {
            return TYPE_MULTI_CARD;
        }
        if (item instanceof RcsCardMessageItem && ((RcsCardMessageItem) item).getRcsSingleCard() != null) {
            return TYPE_CARD;
        }
        return item != null && item.isInComingMessage() ? 0 : 1;
    }

    /** The layout of the rows of the view type. */
    protected int getItemLayoutId(Context context, int viewType) {
        if (viewType == TYPE_CARD) {
            return R.layout.rcs_maap_card_message_list_item;
        }
        if (viewType == TYPE_MULTI_CARD) {
            return R.layout.rcs_multi_maap_card_message_list_item;
        }
        return R.layout.message_list_item_recv;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.viewType = viewType;
        View view = inflater.inflate(getItemLayoutId(mContext, viewType), parent, false);
        if (view instanceof MessageListItem) {
            MessageListItem item = (MessageListItem) view;
            if (listView instanceof MessageRecyclerView) {
                item.setListView((MessageRecyclerView) listView);
            }
            item.setTextSpanLinkingCache(textSpanCache);
        }
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return;
        }
        bindView(holder, mCursor);
    }

    /** Shows the row the cursor stands on; lists with rows of their own bind them. */
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        onBindCursor(holder, cursor);
    }

    /** Shows the message of the row the cursor stands on. */
    public void onBindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        MessageItem item = getCachedMessageItem(cursor.getString(COLUMN_MSG_TYPE), cursor.getLong(COLUMN_ID), cursor);
        if (item != null) {
            viewType = holder.getItemViewType();
            bindView(holder.itemView, cursor, item);
        }
    }

    protected void bindView(View view, Cursor cursor, MessageItem msgItem) {
        if (view instanceof RcsMaapCardMessageListItem) {
            ((RcsMaapCardMessageListItem) view).setListener(suggestionClickListener);
            ((RcsMaapCardMessageListItem) view).bind(msgItem, false, cardSizeCache, cardImageCache);
            return;
        }
        if (view instanceof RcsMultiMaapCardMessageListItem) {
            ((RcsMultiMaapCardMessageListItem) view).setListener(suggestionClickListener);
            ((RcsMultiMaapCardMessageListItem) view).bind(msgItem, false, cardImageCache, cardScrollCache,
                    cardSizeCache);
            return;
        }
        if (!(view instanceof MessageListItem)) {
            return;
        }
        MessageListItem listItem = (MessageListItem) view;
        int pos = cursor.getPosition();
        listItem.setSearchString(custAdapter != null ? custAdapter.getSearchString() : "");
        listItem.setTextSpanLinkingCache(textSpanCache);
        listItem.setItemLayoutCallback(disableLayoutCallback ? null : itemLayoutCallback);
        listItem.setOnLoadImageComplete(loadImageCompleteListener);
        listItem.setTextScale(textScale);
        if (custAdapter != null) {
            custAdapter.highlightMessageListItem(listItem, pos, msgItem.mType, viewType);
        }
        boolean inEditMode = listView != null && listView.isInEditMode();
        listItem.setEditAble(inEditMode);
        listItem.setMultiChoice(inEditMode);
        listItem.setMmsLongLongClickListener(v -> onItemLongClick(v, msgItem));
        listItem.setFlingState(flingState);
        dateByPosition.put(pos, msgItem.mDate);
        typeByPosition.put(pos, msgItem.getMessageType());
        listItem.setNeedShowTimePhase(needShowTimePhase(pos, cursor, msgItem.mSubId));
        listItem.setNeedShowMsgType(needShowMsgType(pos, cursor));
        cursor.moveToPosition(pos);
        listItem.setFromNotification(fromNotification);
        listItem.bind(msgItem, bindMode, pos, styleFlag, displayFlag);
        listItem.setMsgListItemHandler(itemHandler);
        boolean checked = listView instanceof MessageRecyclerView
                && ((MessageRecyclerView) listView).isMessageChecked(msgItem.mType, msgItem.mMsgId, msgItem.getUid(),
                msgItem.isLocked());
        listItem.setCheckBoxEnable(true);
        listItem.setChecked(inEditMode, checked);
    }

    /** The day shows over a message that came on another day than the one before. */
    protected boolean needShowTimePhase(int position, Cursor cursor, int subId) {
        if (position == 0) {
            return true;
        }
        int dateColumn = columnsMap == null ? -1 : columnsMap.date;
        if (dateColumn < 0 || !cursor.moveToPosition(position - 1)) {
            return true;
        }
        long before = normalized(cursor);
        before += TimeZone.getDefault().getOffset(before);
        cursor.moveToPosition(position);
        long now = normalized(cursor);
        now += TimeZone.getDefault().getOffset(now);
        return before / android.text.format.DateUtils.DAY_IN_MILLIS != now / android.text.format.DateUtils.DAY_IN_MILLIS;
    }

    /** The kind of message (text or multimedia) shows when it differs from the one before. */
    protected boolean needShowMsgType(int position, Cursor cursor) {
        if (position == 0 || !cursor.moveToPosition(position - 1)) {
            return true;
        }
        String before = cursor.getString(COLUMN_MSG_TYPE);
        cursor.moveToPosition(position);
        return before == null || !before.equals(cursor.getString(COLUMN_MSG_TYPE));
    }

    private long normalized(Cursor cursor) {
        long date = cursor.getLong(columnsMap.date);
        return "mms".equals(cursor.getString(COLUMN_MSG_TYPE)) ? date * 1000L : date;
    }
}
