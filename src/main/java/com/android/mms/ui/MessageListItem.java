/*
 * Copyright (c) Honor Device Co., Ltd. 2021-2023. All rights reserved.
 */

package com.android.mms.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.mms.R;

/**
 * One message of a conversation: its text in a bubble, on the right when sent, on the left when
 * received, with its time and, for a message that failed, a mark.
 */
public class MessageListItem extends LinearLayout {
    private TextView dateHeaderView;

    private LinearLayout bubbleView;

    private TextView bodyView;

    private TextView timeView;

    private TextView statusView;

    private CheckBox checkBox;

    private MessageItem messageItem;

    private boolean previewForward;

    private ForwardDialogRefresher previewDialogCallback;

    public MessageListItem(Context context) {
        super(context);
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateHeaderView = findViewById(R.id.date_header);
        bubbleView = findViewById(R.id.message_bubble);
        bodyView = findViewById(R.id.text_view);
        timeView = findViewById(R.id.date_view);
        statusView = findViewById(R.id.message_status);
        checkBox = findViewById(R.id.message_check_box);
    }

    /**
     * Shows the message; inEditMode shows the check box (checked when selected), showDate the day
     * over the message.
     */
    public void bind(MessageItem item, boolean inEditMode, boolean checked, boolean showDate) {
        messageItem = item;
        boolean incoming = item.isInComingMessage();
        String text = item.isMms() ? mmsText(item) : item.mBody;
        bodyView.setText(text == null ? "" : text);
        bubbleView.setBackgroundResource(incoming ? R.drawable.message_bubble_received : R.drawable.message_bubble_sent);
        setGravity(incoming ? Gravity.START : Gravity.END);
        timeView.setText(item.mTimestamp);
        if (dateHeaderView != null) {
            dateHeaderView.setVisibility(showDate && !previewForward ? View.VISIBLE : View.GONE);
            dateHeaderView.setText(DateUtils.formatDateTime(getContext(), item.mDate,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
        }
        if (statusView != null) {
            int status = statusText(item);
            statusView.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
            if (status != 0) {
                statusView.setText(status);
            }
        }
        if (checkBox != null) {
            checkBox.setVisibility(inEditMode && !previewForward ? View.VISIBLE : View.GONE);
            checkBox.setChecked(checked);
        }
    }

    private static String mmsText(MessageItem item) {
        if (!TextUtils.isEmpty(item.mSubject)) {
            return item.mSubject;
        }
        return item.mBody;
    }

    private static int statusText(MessageItem item) {
        if (item.isFailedMessage()) {
            return R.string.message_send_failed;
        }
        if (item.isOutgoingMessage()) {
            return R.string.message_sending;
        }
        return 0;
    }

    public MessageItem getMessageItem() {
        return messageItem;
    }

    /** The forward dialog the item is previewed in. */
    public void setPreviewForwardDialogCallBack(ForwardDialogRefresher callback) {
        previewDialogCallback = callback;
    }

    /**
     * Shows the message as it will be forwarded: its edited text, or its text with the line of
     * its source when that is sent, else its text; dimmed when it will not be sent.
     */
    public void bindForPreview(MessageItem item, int position, boolean sendEnabled, String forwardSource) {
        bind(item, false, false, false);
        String text;
        if (item.isForwardMessageEdited()) {
            text = item.getForwardTextBodyEdited();
        } else if (item.isSendForwardSource() && item.getForwardTextBodyWithForwardSource() != null) {
            text = item.getForwardTextBodyWithForwardSource();
        } else {
            text = item.getForwardTextBodyOriginal();
        }
        if (text != null) {
            bodyView.setText(text);
        }
        setAlpha(sendEnabled && item.isNeedSendWhenForward() ? 1.0f : 0.4f);
    }

    /** The item shows in the preview of a forward: without date and check box. */
    public void setPreviewForwardMessageListItem(boolean isPreview) {
        previewForward = isPreview;
    }

    public boolean isPreviewForwardMessageListItem() {
        return previewForward;
    }
}
