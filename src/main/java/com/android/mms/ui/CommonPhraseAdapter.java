/*
 * Feeds a RecyclerView with a list of common phrases, inflating one item layout per row and
 * letting ComPhraseListItem render the phrase at each position. A tap sends the position captured
 * at bind time to the registered listener. A long press stores the holder's layout position as the
 * selected position, which callers can read back afterwards. setPhrases only swaps the list
 * reference and triggers no notify call, so the caller must refresh the adapter itself.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信常用语列表的adapter
 */
public class CommonPhraseAdapter extends RecyclerView.Adapter {
    private List<CharSequence> phrases = new ArrayList<>();

    private Context context;

    private OnPhraseClickListener listener;

    /**
     * Holds the last long-pressed row, written by the long-click handler; it stays 0 until the
     * first long press.
     */
    private int selectedPosition;

    /** 短信常用语列表的adapter构造
     * @param context 上下文对象
     */
    public CommonPhraseAdapter(@NonNull Context context) {
        this.context = context;
    }

    /** 返回选中节点的position
     * @return 返回选中节点的position
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** 传入短信常用语条目
     * @param phrases 短信常用语条目
     */
    public void setPhrases(List<CharSequence> phrases) {
        this.phrases = phrases;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows, so binding never runs on them.
        return (null != phrases && !phrases.isEmpty()) ? phrases.size() : 0;
    }

    /** 设置当前节点的位置
     * @param selectedPosition 当前节点的位置
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        if (itemView instanceof ComPhraseListItem) {
            ComPhraseListItem comPhraseListItem = (ComPhraseListItem)itemView;
            // The whole list and the index are passed so the item view picks out its own phrase.
            comPhraseListItem.bindPhrase(phrases, position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // This reads the holder's current layout position rather than the bound one.
                    // Returning false leaves the long press unconsumed, so the view's own
                    // long-press handling still follows.
                    setSelectedPosition(holder.getLayoutPosition());
                    return false;
                }
            });
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
            int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.common_phrase_list_item, parent, false);
        return itemView != null ? new PhraseViewHolder(itemView) : null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing the long-click handler stops a recycled view from changing the selection before
        // it is rebound.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    /**
     * Tap handlers read this field when clicked, so rows that are already bound also pick up a
     * replaced listener.
     */
    public void setItemClickListener(OnPhraseClickListener listener) {
        this.listener = listener;
    }

    private class PhraseViewHolder extends RecyclerView.ViewHolder {
        PhraseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** 常用短语点击回调接口
     */
    public interface OnPhraseClickListener {
        /** 常用短语点击回调
         * @param position 当前选中节点的index
         */
        void onItemClick(int position);
    }
}
