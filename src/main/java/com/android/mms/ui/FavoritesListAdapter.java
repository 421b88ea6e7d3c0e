/*
 * Shows favorited SMS and MMS messages from a cursor as FavoritesListItem rows. bindView reads the
 * type and id of each row and gets a MessageItem from a cache keyed by both, building it on a miss
 * and pointing its URI at the favorites SMS or MMS table. It then sets edit and checked state from
 * the list view and routes clicks to the list's click listener. clearCachedMessages drops contact
 * lists from the cached items but keeps the items themselves.
 */
package com.android.mms.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.FavoritesUtils;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.regex.Pattern;

/**
 * The Adapter of favorites list.
 */
public class FavoritesListAdapter extends MessageListCursorAdapter {
    private static final String TAG = "FavMsgAdapter";

    public FavoritesListAdapter(Context context, Cursor cursor, HwRecyclerView listView,
        boolean flag, Pattern highlight) {
        super(context, cursor, listView, flag, 1);
        setColorPattern(highlight);
        // This cursor carries the sub id in column 2, which getCachedMessageItem reads for SMS
        // rows only.
        mColumnsMap.subId = 2;
        initResourceCache();
    }

    @Override
    public MessageItem getCachedMessageItem(String type, long msgId, Cursor cursor) {
        // The cache key includes the type because SMS and MMS messages may share the same id.
        MessageItem item = mMessageItemCache.get(MessageListCursorAdapter.getCacheKey(type, msgId));
        // A MessageItem is built only on a cache miss with a cursor. A miss with a null cursor
        // returns null.
        if (item == null && cursor != null) {
            if (!isCursorValid(cursor)) {
                return null;
            }
            try {
                item = new MessageItem(mContext, type, cursor, mColumnsMap, mHighlight, 1);
                // Any type other than "sms" is treated as MMS. Only SMS items take a sub id from
                // the cursor.
                if ("sms".equals(type)) {
                    item.mSubId = cursor.getInt(mColumnsMap.subId);
                    item.mMessageUri = ContentUris
                            .withAppendedId(FavoritesUtils.URI_FAV_SMS, item.mMsgId);
                } else {
                    item.mMessageUri = ContentUris
                            .withAppendedId(FavoritesUtils.URI_FAV_MMS, item.mMsgId);
                }
                mMessageItemCache.put(MessageListCursorAdapter.getCacheKey(item.mType, item.mMsgId), item);
            } catch (MmsException e) {
                // If the constructor throws, item stays null, so nothing is cached and the caller
                // gets null.
                CspLog.error(TAG, "getCachedMessageItem failed");
            }
        }
        return item;
    }

    @Override
    public void setMsgHandler(Handler handler) {
        mMsgHandler = handler;
    }

    public void clearCachedMessages() {
        if (mMessageItemCache == null) {
            CspLog.error(TAG, "MessageItemCache is null");
            return;
        }
        // Only each item's contact list is cleared. The items remain cached.
        for (MessageItem item : mMessageItemCache.snapshot().values()) {
            item.setContactList(null);
        }
    }

    @Override
    public int getItemType(Cursor cursor) {
        if (null == cursor) {
            return -1;
        }
        final String transportType = cursor.getString(mColumnsMap.transportType);

        // Any value other than "sms", null included, maps to type 1.
        return "sms".equals(transportType) ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            // Reads type and id from fixed columns 0 and 1 rather than through mColumnsMap. SMS
            // and MMS rows with the same id still get distinct stable ids.
            final long msgId = cursor.getLong(1);
            final boolean isMms = MessageItem.isMms(cursor.getString(0));
            return MessageListCursorAdapter.getStableId(isMms, msgId);
        }
        // Returns 0 when there is no cursor or the position cannot be reached.
        return 0;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        if (cursor == null || null == mColumnsMap) {
            return;
        }
        final String msgType = cursor.getString(mColumnsMap.transportType);
        final long msgId = cursor.getLong(mColumnsMap.messageId);

        MessageItem msgItem = getCachedMessageItem(msgType, msgId, cursor);
        // A null item happens when the cursor is invalid or building the item failed.
        if (msgItem == null) {
            CspLog.error(TAG, "Can't bind empty view");
            return;
        }
        FavoritesListItem favoritesListItem = null;
        if (holder.itemView instanceof FavoritesListItem) {
            favoritesListItem = (FavoritesListItem) holder.itemView;
        }
        if (favoritesListItem == null) {
            CspLog.error(TAG, "favoritesListItem is null");
            return;
        }
        // Captured here because the click lambda below uses this position after the cursor has
        // moved.
        final int position = cursor.getPosition();
        final boolean isInEditMode = null != mListView && mListView.isInEditMode();
        final boolean isChecked = null != mListView && mListView.isItemChecked(position);
        // Drop the cached formatted text when the item reports a formatting change
        if (favoritesListItem.isFormatChanged(mFormatState)) {
            msgItem.setCachedFormattedMessage(null);
        }
        favoritesListItem.setIsMultiChoice(isInEditMode);
        favoritesListItem.bind(msgItem, false, position);
        favoritesListItem.setMsgListItemHandler(mMsgHandler);
        // In view mode 2 the checkbox of MMS items follows the edit mode
        if (favoritesListItem.getMessageItem().isMms() && mListView != null
                && mListView.getViewMode() == 2) {
            favoritesListItem.setCheckboxEnable(!isInEditMode);
            favoritesListItem.setEditAble(isInEditMode);
        } else {
            favoritesListItem.setCheckboxEnable(true);
            favoritesListItem.setEditAble(isInEditMode, isChecked);
            // Clicking is turned off here, but setOnClickListener below makes the view clickable
            // again, so only long clicks stay off.
            favoritesListItem.setClickable(false);
            favoritesListItem.setLongClickable(false);
        }
        // Passes the position and message id from bind time to the list's click listener.
        favoritesListItem.setOnClickListener(v -> mListView.getClickListener()
                .onItemClick(v, position, msgId));
    }

    /**
     * Create a ViewHolder object for a favorites list item.
     *
     * @param parent viewGroup.
     * @param viewType view type.
     * @return an instance of ViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = R.layout.favorites_list_item;
        // With no inflater the holder gets a null item view.
        View itemView = null != mInflater ? mInflater.inflate(layoutId, parent, false) : null;
        return new FavoritesViewHolder(itemView);
    }

    /**
     * Return the layout used for favorites list items.
     *
     * @param context The application context.
     * @param cursor The view type.
     * @return layout id of item view.
     */
    @Override
    protected int getItemLayoutId(Context context, int cursor) {
        // Every item uses the same layout, whatever value is passed.
        return R.layout.favorites_list_item;
    }

    private static class FavoritesViewHolder extends RecyclerView.ViewHolder {
        public FavoritesViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
