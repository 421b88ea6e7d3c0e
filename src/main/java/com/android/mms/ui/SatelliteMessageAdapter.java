/*
 * Shows a fixed list of eight preset help-request messages in a RecyclerView, one text row per
 * message, with a divider under every row except the last. Because the list never changes,
 * getMessage lets a caller map a chosen position back to its text. Each view holder looks up its
 * text view and divider once, at creation, and binding only sets the text and the divider's
 * visibility.
 */
package com.android.mms.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Arrays;
import java.util.List;

/**
 * 负责填充view
 */
public class SatelliteMessageAdapter extends RecyclerView.Adapter {
    /**
     * 预制消息文本
     */
    private static final List<String> PRESET_MESSAGES = Arrays.asList(
            "我迷路了求支援",
            "我遇到危险求支援",
            "我身体不适求支援",
            "我遭遇地震求支援",
            "我发生车祸求支援",
            "恶劣天气急需急救",
            "自然灾害急需急救",
            "好的请加快救援"
    );

    /**
     * 信息Adapter的信息列表
     */
    private final List<String> messages = PRESET_MESSAGES;

    /**
     * 获取指定位置的消息文本
     *
     * @param position 索引位置
     * @return 消息文本
     */
    public String getMessage(int position) {
        // The preset list comes from Arrays.asList and is fixed in size and order, so positions
        // are stable. This bounds check makes -1 (for example RecyclerView.NO_POSITION) or any
        // index of 8 or more return null instead of throwing.
        if (position >= 0 && position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    /**
     * 获取数据集大小
     *
     * @return 列表大小
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * 填充item view
     *
     * @param holder   信息视图
     * @param position 消息位置点
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The text is read before the holder type check; bound positions come from getItemCount,
        // so they stay inside the list.
        String message = messages.get(position);
        if (holder instanceof MessageViewHolder) {
            MessageViewHolder viewHolder = (MessageViewHolder) holder;
            TextView messageText = viewHolder.messageText;
            if (messageText != null) {
                messageText.setText(message);
            }
            if (viewHolder.dividerLine != null) {
                // With eight messages, only position 7 hides its divider, so no line sits under
                // the last row.
                viewHolder.dividerLine.setVisibility(
                        position == messages.size() - 1 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 加载布局视图
     *
     * @param parent   父布局
     * @param viewType view 类型
     * @return 消息视图体
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.satellite_short_message_item, parent, false);
        return new MessageViewHolder(itemView);
    }

    /**
     * 单条消息的ViewHolder
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * 消息视图
         */
        public HwTextView messageText; // 单个item的 TextView

        /**
         * 最后一行短线
         */
        public View dividerLine;

        /**
         * 构造函数
         *
         * @param itemView 单个消息的视图
         */
        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            // Either lookup gives null if the layout lacks that id, which is why binding checks
            // both fields for null.
            messageText = itemView.findViewById(R.id.short_massage);
            dividerLine = itemView.findViewById(R.id.divider_line);
        }
    }
}
