/*
 * Binds satellite message rows to RecyclerView items, choosing a received or sent layout by view
 * type. Rows follow the PROJECTION column order, and each becomes a SatelliteMessageItem cached by
 * message id in a 500-entry item cache, so rebinding reuses the parsed item unless the cached one
 * is of another class or transport type. onBindCursor fetches or creates the item and passes it to
 * bindView, which configures the SatelliteMessageListItem with search text, callbacks, scale, edit
 * state, time and type headers, and the checked state from the list view. findMessageItem serves
 * lookups by type and id, scanning the cursor only on a cache miss.
 */
package com.android.mms.ui.satellitemessage;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.ui.AttachmentColumns;
import com.android.mms.ui.DialogStyler;
import com.android.mms.ui.HwCustMessageListAdapter;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MessageListCursorAdapter;
import com.android.mms.ui.MessageRecyclerView;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.TextSpanLinkingCache;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import app.rcs3.FeatureFlags;

import java.util.Objects;

/**
 * the satellite message list adapter
 */
public class SatelliteMessageListAdapter extends MessageListCursorAdapter {
    /**
     * Column order matters: getOrCreateItem and findMessageItem read transport_type at index 0 and
     * _id at index 1 directly instead of through columnsMap.
     */
    public static final String[] PROJECTION = {
            "transport_type", // 0
            "_id",            // 1
            "thread_id",      // 2
            "address",        // 3
            "body",           // 4
            "sub_id",         // 5
            "date",           // 6
            "date_sent",      // 7
            "read",           // 8
            "type",           // 9
            "locked",         // 10
            "error_code",     // 11
            "protocol",       // 12
            "network_type",   // 13
            "attachment",     // 14
            "longitude",      // 15
            "latitude",       // 16
            "file_type"       // 17
    };
    /**
     * Index 0 is the received layout and index 1 the sent layout, picked in onCreateViewHolder.
     */
    private static final int[] LAYOUT_IDS = {
            R.layout.satellite_message_list_item_recv,
            R.layout.satellite_message_list_item_send
    };

    public SatelliteMessageListAdapter(@NonNull Context context, Cursor cursor,
                                       HwRecyclerView list) {
        super(context, cursor);
        mContext = context;
        // The text scale comes from the SMS font preference, falling back to 1.0.
        textScale = PreferenceUtils.getFontScale(mContext, "pref_key_sms_font_scale", 1.0f);
        Object service = this.mContext.getSystemService("layout_inflater");
        if (service instanceof LayoutInflater) {
            inflater = (LayoutInflater) service;
        }
        itemCache = new MessageListCursorAdapter.MessageItemCache(500);
        // Without a cursor the column map comes from its no-argument constructor instead of being
        // read from a cursor.
        columnsMap = cursor == null ? new AttachmentColumns() : new AttachmentColumns(cursor);
        // listView is assigned only for a MultiModeRecycleView, while the scroll listener is added
        // to any non-null list.
        if (list instanceof MultiModeRecycleView) {
            listView = (MultiModeRecycleView) list;
        }
        if (list != null) {
            list.addOnScrollListener(scrollListener);
        }
        setupListView(list);
        styleFlag = DialogStyler.getStyleFlag();
        // The span cache may be absent; when present the adapter registers itself with it.
        textSpanCache = TextSpanLinkingCache.getInstance(mContext).orElse(null);
        if (textSpanCache != null) {
            textSpanCache.register(this);
        }
        // The customization adapter is kept only if the created object has the expected type;
        // without it bindView uses an empty search string and skips highlighting.
        Object custAdapterObj = HwCustUtils.createObj(HwCustMessageListAdapter.class,
                new Object[]{context});
        if (custAdapterObj instanceof HwCustMessageListAdapter) {
            custAdapter = (HwCustMessageListAdapter) custAdapterObj;
        }
        registerAdapterDataObserver(dataObserver);
    }

    private SatelliteMessageItem getOrCreateItem(Cursor cursor) {
        // The cursor must already sit on the row being read.
        long msgId = cursor.getLong(columnsMap.messageId);
        MessageItem item = itemCache.get(msgId);
        String transportType = cursor.getString(0);
        // A cached entry that is missing, of another MessageItem type or of another transport
        // type is replaced by a new satellite item read from the current row.
        if (!(item instanceof SatelliteMessageItem) || !Objects.equals(transportType, item.mType)) {
            item = new SatelliteMessageItem(mContext, cursor, (AttachmentColumns) columnsMap, highlightPattern);
            // Putting under item.mMsgId replaces any stale entry stored for the same id.
            itemCache.put(item.mMsgId, item);
        }
        return (SatelliteMessageItem) item;
    }

    private void onMessageLongClick(MessageItem msgItem, View view) {
        onItemLongClick(view, msgItem);
    }

    @Override
    public SatelliteMessageItem createMessageItem(String type, long msgId, Cursor cursor) {
        return getOrCreateItem(cursor);
    }

    @Override
    public SatelliteMessageItem findMessageItem(String type, long msgId, Cursor cursor, int position) {
        // Cache hits return without touching the cursor; with a null cursor the cache result,
        // possibly null, is returned as is.
        MessageItem item = itemCache.get(msgId);
        if (cursor == null) {
            return (SatelliteMessageItem) item;
        }

        int startCursorPos = cursor.getPosition();
        // The scan runs only on a miss with a non-null type and a usable, non-empty cursor, and
        // stops at the first row whose transport type and id both match.
        if (type != null && item == null && isCursorUsable(cursor) && cursor.moveToFirst()) {
            boolean found = false;
            do {
                if (type.equals(cursor.getString(0))
                        && msgId == cursor.getLong(1)) {
                    found = true;
                    break;
                }
            } while (cursor.moveToNext());
            if (found) {
                item = new SatelliteMessageItem(mContext, type, cursor, (AttachmentColumns) columnsMap,
                        highlightPattern);
                itemCache.put(item.mMsgId, item);
            }
            // The cursor is moved back to the caller's position whether or not a row was found.
            cursor.moveToPosition(startCursorPos);
        }
        return (SatelliteMessageItem) item;
    }

    @Override
    public void onBindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        View view = holder.itemView;
        // Holders whose view is not a SatelliteMessageListItem are skipped.
        if (cursor == null || !(view instanceof SatelliteMessageListItem)) {
            return;
        }
        MessageItem mi = getOrCreateItem(cursor);
        // viewType is reset from the holder so the highlight call in bindView sees the bound row's
        // type, not the last created one.
        this.viewType = holder.getItemViewType();
        bindView(view, cursor, mi);
    }

    @Override
    protected boolean needShowMsgType(int position, Cursor cursor) {
        // True only when there is no previous row, as at position 0 where moveToPosition(-1)
        // fails, so the type label shows on the first item only.
        return !cursor.moveToPosition(position - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,
                                                      int viewType) {
        // Stores the latest created type. onBindCursor sets it to the bound holder's type before bindView.
        this.viewType = viewType;
        View itemView;
        // View type 0 picks the received layout; any other value picks the sent layout.
        if (viewType == 0) {
            itemView = inflater.inflate(LAYOUT_IDS[0], viewGroup, false);
        } else {
            itemView = inflater.inflate(LAYOUT_IDS[1], viewGroup, false);
        }
        // Only SatelliteMessageListItem views get the list and span-cache wiring.
        if (itemView instanceof SatelliteMessageListItem) {
            SatelliteMessageListItem view = (SatelliteMessageListItem) itemView;
            view.setListView((MessageRecyclerView) listView);
            view.setTextSpanLinkingCache(textSpanCache);
        }
        return new SatelliteViewHolder(itemView);
    }

    @Override
    protected void bindView(View view, Cursor cursor, MessageItem msgItem) {
        SatelliteMessageListItem listItem = (SatelliteMessageListItem) view;
        listItem.setSearchString(custAdapter != null ? custAdapter.getSearchString() : "");
        listItem.setTextSpanLinkingCache(textSpanCache);
        // The layout callback is set or cleared on every bind, so a reused view keeps none from
        // its previous row when callbacks are disabled.
        if (disableLayoutCallback) {
            listItem.setItemLayoutCallback(null);
        } else {
            listItem.setItemLayoutCallback(itemLayoutCallback);
        }
        listItem.setOnLoadImageComplete(loadImageCompleteListener);
        listItem.setTextScale(textScale);
        int pos = cursor.getPosition();
        if (custAdapter != null) {
            custAdapter.highlightMessageListItem(listItem, pos, msgItem.mType, viewType);
        }
        // The list's edit mode drives the editable, multi-choice and checkbox states together;
        // outside edit mode no row is shown as checked.
        boolean isItemChecked = listView != null && listView.isInEditMode();
        listItem.setEditAble(isItemChecked);
        listItem.setMultiChoice(isItemChecked);
        boolean checked = false;
        // Long clicks go to onItemLongClick with this row's item captured in the lambda.
        listItem.setMmsLongLongClickListener(v -> onMessageLongClick(msgItem, v));
        listItem.setFlingState(flingState);
        // The date is stored for this position before needShowTimePhase runs, so the map already
        // holds the current row.
        dateByPosition.put(pos, msgItem.mDate);
        boolean needShowTimePhase = needShowTimePhase(pos, cursor, msgItem.mSubId);
        listItem.setNeedShowTimePhase(needShowTimePhase);
        // Message types are stored and the type label decided only when the feature flag is on.
        if (FeatureFlags.isMsgTypeEnabled()) {
            typeByPosition.put(pos, msgItem.getMessageType());
            boolean needShowMsgType = needShowMsgType(pos, cursor);
            listItem.setNeedShowMsgType(needShowMsgType);
        }
        listItem.setFromNotification(fromNotification);
        listItem.bind(msgItem, bindMode, pos, styleFlag, displayFlag);
        listItem.setMsgListItemHandler(itemHandler);
        if (listView != null) {
            // The checked state is looked up in the list's selection by type, id, uid and lock
            // state.
            checked = ((MessageRecyclerView) listView).isMessageChecked(msgItem.mType, msgItem.mMsgId,
                    msgItem.getUid(), msgItem.isLocked());
        }
        listItem.setCheckBoxEnable(true);
        listItem.setChecked(isItemChecked, checked);
    }

    private static class SatelliteViewHolder extends RecyclerView.ViewHolder {

        public SatelliteViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
