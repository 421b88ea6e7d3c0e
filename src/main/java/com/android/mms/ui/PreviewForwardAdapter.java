/*
 * Fills a RecyclerView with previews of the messages being forwarded, picking a received-message
 * layout for each item from the adapter's preview type and the item's class. getItemViewType maps
 * each item to one of four type constants, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder binds by checking both the view's class and the item's class. Each bound view
 * is put in preview mode, given the shared dialog callback and the forward source from the result
 * listener, and added to itemViews. Holders are marked non-recyclable, so each position keeps its
 * own view.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.rcs.ui.CancelableMessage;
import com.android.rcs.ui.RcsGroupChatMessageListItem;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.adapter.RecyclerViewEx;
import com.hihonor.rcs.ui.FileTransMessage;

import java.util.ArrayList;
import java.util.List;

public class PreviewForwardAdapter extends RecyclerViewEx.RecyclerViewAdapter<PreviewForwardAdapter.ItemViewHolder> {
    /**
     * These constants serve both as the preview type passed to the constructor and as the view
     * types returned by getItemViewType.
     */
    private final int TYPE_FILETRANS = 1;
    private final int TYPE_MESSAGE = 2;
    private final int TYPE_GROUPCHAT = 3;
    private final int TYPE_FAVORITES = 4;

    private ArrayList<PreviewForwardMessageItem> items;
    private ForwardMessageDialogFragment.ForwardResultListener dataProvider;
    /**
     * Every bound item view is added here and exposed through getItemViews.
     */
    private List<View> itemViews = new ArrayList<>();

    private ForwardDialogRefresher previewDialogCallback;

    private Context context;
    /**
     * Rewritten before every bind with whether sending is enabled, so the value passed to a view
     * comes from the moment that view was bound.
     */
    private boolean previewFlag = true;
    private int previewType;

    public PreviewForwardAdapter(int type,
                                 ArrayList<PreviewForwardMessageItem> items,
                                 ForwardMessageDialogFragment.ForwardResultListener dataProvider,
                                 Context context,
                                 ForwardDialogRefresher callback) {
        this.previewType = type;
        this.items = items;
        this.dataProvider = dataProvider;
        this.context = context;
        this.previewDialogCallback = callback;
    }

    /**
     * Favorites entries get the same preview setup as message entries: preview mode, the dialog
     * callback, then bindForPreview with the send flag and the forward source.
     */
    private void bindFavoritesItem(@NonNull FavoritesListItem view, MessageItem item,
                                   int position) {
        previewFlag = ForwardMessageUtils.isSendEnabled();
        view.setPreviewForwardMessageListItem(true);
        view.setPreviewForwardDialogCallBack(previewDialogCallback);

        view.bindForPreview(item,
                position,
                previewFlag,
                dataProvider.getForwardSource());
    }

    /**
     * Binds an ordinary message view for preview; the callback is set before binding so the view
     * can use it while binding.
     */
    private void bindMessageItem(@NonNull MessageListItem view, MessageItem item,
                                 final int position) {
        previewFlag = ForwardMessageUtils.isSendEnabled();

        MessageListItem messageListItem = view;
        messageListItem.setPreviewForwardDialogCallBack(previewDialogCallback);
        messageListItem.setPreviewForwardMessageListItem(true);
        messageListItem.bindForPreview(
                item,
                position,
                previewFlag,
                dataProvider.getForwardSource());
    }

    /**
     * Group chat entries are bound from a CancelableMessage instead of a MessageItem, with the
     * same send flag and forward source.
     */
    private void bindGroupChatItem(@NonNull RcsGroupChatMessageListItem view,
                                   CancelableMessage item,
                                   int position) {
        previewFlag = ForwardMessageUtils.isSendEnabled();

        RcsGroupChatMessageListItem rcsGroupChatMessageListItem = view;
        rcsGroupChatMessageListItem.setPreviewForwardMessageListItem(true);
        rcsGroupChatMessageListItem.setPreviewForwardDialogCallBack(previewDialogCallback);

        view.bindForPreview(
                item,
                position,
                previewFlag,
                dataProvider.getForwardSource());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // Positions outside the list keep the default type from the superclass.
        if (position >= items.size() || position < 0) {
            return super.getItemViewType(position);
        }

        // The preview type decides which list item layout each entry uses
        PreviewForwardMessageItem item = items.get(position);
        // A file transfer preview uses the file layout for FileTransMessage and the message layout
        // for all else. A message preview uses the group chat layout for CancelableMessage; other
        // items use the message layout. A favorites preview uses the favorites layout for MessageItem.
        if (previewType == TYPE_FILETRANS) {
            if (item instanceof FileTransMessage) {
                viewType = TYPE_FILETRANS;
            } else {
                viewType = TYPE_MESSAGE;
            }
        } else if (previewType == TYPE_MESSAGE) {
            if (item instanceof CancelableMessage) {
                viewType = TYPE_GROUPCHAT;
            } else {
                viewType = TYPE_MESSAGE;
            }
        } else if (previewType == TYPE_FAVORITES) {
            // In a favorites preview, an item that is not a MessageItem keeps the superclass type;
            // if that value is none of the four constants, onCreateViewHolder handles it in its
            // default branch.
            if (item instanceof MessageItem) {
                viewType = TYPE_FAVORITES;
            }
        }

        return viewType;
    }

    public List<View> getItemViews() {
        return itemViews;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Holders are not recycled, so a view bound for one position is not reused for another.
        holder.setIsRecyclable(false);

        View view = holder.itemView;
        PreviewForwardMessageItem item = items.get(position);
        itemViews.add(view);
        // Binding needs both classes to match; a view and item pair that matches none of the three
        // checks is added to itemViews but not bound.
        if (view instanceof MessageListItem && item instanceof MessageItem) {
            bindMessageItem((MessageListItem) view, (MessageItem) item, position);
        } else if (view instanceof RcsGroupChatMessageListItem && item instanceof CancelableMessage) {
            bindGroupChatItem((RcsGroupChatMessageListItem) view, (CancelableMessage) item, position);
        } else if (view instanceof FavoritesListItem && item instanceof MessageItem) {
            bindFavoritesItem((FavoritesListItem) view, (MessageItem) item, position);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflateView = null;
        switch (viewType) {
            case TYPE_FILETRANS:
                inflateView = LayoutInflater.from(context).inflate(R.layout.rcs_message_list_filetrans_item_recv,
                        parent, false);
                break;
            case TYPE_MESSAGE:
                inflateView = LayoutInflater.from(context).inflate(R.layout.message_list_item_recv, parent, false);
                break;
            case TYPE_GROUPCHAT:
                inflateView = LayoutInflater.from(context).inflate(R.layout.rcs_groupchat_message_list_item_recv,
                        parent, false);
                break;
            case TYPE_FAVORITES:
                inflateView = LayoutInflater.from(context).inflate(R.layout.favorites_list_item, parent, false);
                break;
            default:
                break;
        }

        // Types outside the switch fall back to the favorites layout, so a holder is always
        // returned.
        if (inflateView == null) {
            inflateView = LayoutInflater.from(context).inflate(R.layout.favorites_list_item, parent, false);
        }

        return new ItemViewHolder(inflateView);
    }

    /**
     * Plain holder with no cached child views; binding works on itemView directly.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
