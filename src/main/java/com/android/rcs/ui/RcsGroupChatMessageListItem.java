package com.android.rcs.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.mms.ui.ForwardDialogRefresher;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.rcs.ui.RcsChatMessage;
import com.hihonor.rcs.ui.RcsFileTransGroupMessageListItem;
import com.hihonor.rcs.ui.RcsReceivePreViewActivity;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import rcs.filetrans.RcsFileTransMessageData;

/**
 * One message of a group chat: a bubble with the text, or with the file (chatView), on the right
 * when the user sent it and on the left, under its sender's name, when received; a notice of the
 * group in the middle. Its time and status are under it, and a check box is before it while
 * messages are selected.
 */
public class RcsGroupChatMessageListItem extends LinearLayout implements MultiModeRecycleView.EditableCheckable {
    /** The file of a file message. */
    public RcsFileTransGroupMessageListItem chatView;

    private HwCheckBox selectBox;

    private HwTextView senderView;

    private HwTextView bodyView;

    private HwTextView dateView;

    private HwTextView noticeView;

    private View messageBlockSuper;

    private View messageBlock;

    private CancelableMessage message;

    private boolean editable;

    private boolean checked;

    private boolean checkBoxAnimation;

    private boolean previewForward;

    private float bodyTextSize;

    private ForwardDialogRefresher previewDialogCallback;

    public RcsGroupChatMessageListItem(Context context) {
        super(context);
    }

    public RcsGroupChatMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectBox = findViewById(R.id.select);
        senderView = findViewById(R.id.rcs_group_sender);
        bodyView = findViewById(R.id.text_view);
        dateView = findViewById(R.id.date_view);
        noticeView = findViewById(R.id.rcs_group_notice);
        messageBlockSuper = findViewById(R.id.message_block_super);
        messageBlock = findViewById(R.id.message_block);
        chatView = findViewById(R.id.rcs_group_file_item);
        bodyTextSize = bodyView.getTextSize();
        chatView.setOnClickListener(view -> {
            if (editable) {
                performClick();
            } else if (!previewForward) {
                openReceivedFile();
            }
        });
        chatView.setOnLongClickListener(view -> performLongClick());
    }

    /** A file received and not all here yet opens its receive preview, where it is fetched. */
    private void openReceivedFile() {
        RcsChatMessage item = chatView.getMessageItem();
        RcsFileTransMessageData data = item == null ? null : item.getFileTransData();
        if (message == null || message.isOutgoingMessage() || data == null || data.getAttachmentStatus() == 1002) {
            return;
        }
        Intent intent = new Intent(getContext(), RcsReceivePreViewActivity.class);
        intent.putExtra("rcs_item_progress",
                data.getFileSize() > 0 ? (int) (data.getTransferredSize() * 100 / data.getFileSize()) : 0);
        intent.putExtra("rcs_item_status", data.getAttachmentStatus());
        intent.putExtra("rcs_item_totalsize", data.getFileSize());
        intent.putExtra("rcs_item_transid", data.getFileTransId());
        intent.putExtra("rcs_item_msgid", item.getMessageId());
        intent.putExtra("rcs_item_chattype", 2);
        ActivityLauncher.startActivitySafely(getContext(), intent);
    }

    /** Shows the text at the size a pinch chose (1 the normal size). */
    public void setTextScale(float scale) {
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize * scale);
    }

    /** Shows the name the sender gave itself in the group. */
    public void setSenderName(String name) {
        senderView.setText(name);
    }

    /** Shows the file of the message again, and its state under it, after its transfer moved on. */
    public void bindFileItem(RcsChatMessage item) {
        if (message == null || item == null) {
            return;
        }
        chatView.setTag(item);
        dateView.setText(buildStatus(message, message.isOutgoingMessage()));
    }

    /**
     * Shows the message. viewType is that of GroupChatAdapter; refreshFile reads the file's state
     * again (skipped while the list is flung).
     */
    public void bind(CancelableMessage msg, int viewType, boolean editMode, boolean refreshFile) {
        message = msg;
        boolean notice = viewType == GroupChatAdapter.VIEW_TYPE_NOTICE;
        boolean sent = viewType == GroupChatAdapter.VIEW_TYPE_SENT;
        noticeView.setVisibility(notice ? VISIBLE : GONE);
        messageBlockSuper.setVisibility(notice ? GONE : VISIBLE);
        if (notice) {
            noticeView.setText(msg.getBody());
            return;
        }
        setGravity(sent ? Gravity.END : Gravity.START);
        ((LinearLayout) messageBlockSuper).setGravity(sent ? Gravity.END : Gravity.START);
        messageBlock.setBackgroundResource(sent ? R.drawable.message_pop_send_bg : R.drawable.message_pop_incoming_bg);
        senderView.setVisibility(sent ? GONE : VISIBLE);
        if (!sent) {
            senderView.setText(msg.getContact());
        }
        if (msg.hasChatMessage()) {
            bodyView.setVisibility(GONE);
            chatView.setVisibility(VISIBLE);
            if (refreshFile) {
                chatView.setTag(null);
            } else {
                chatView.setTag(msg.getChatMessage());
            }
            chatView.bindMessage(msg.getChatMessage());
        } else {
            chatView.setVisibility(GONE);
            bodyView.setVisibility(VISIBLE);
            bodyView.setText(msg.getBody());
        }
        dateView.setText(buildStatus(msg, sent));
        setEditAble(editMode);
    }

    private CharSequence buildStatus(CancelableMessage msg, boolean sent) {
        String time = DateUtils.formatDateTime(getContext(), msg.getMessageDate(), DateUtils.FORMAT_SHOW_TIME);
        if (!sent) {
            return time;
        }
        int status;
        if (msg.isFailedMessage()) {
            status = R.string.rcs_message_status_failed;
        } else if (msg.isRead()) {
            status = R.string.rcs_message_status_read;
        } else if (msg.isDelivered() || msg.isFileDelivered()) {
            status = R.string.rcs_message_status_delivered;
        } else {
            return time;
        }
        return time + "  " + getContext().getString(status);
    }

    /**
     * Shows the message as it will be forwarded: its edited text, else its text with the line of
     * its source when that is sent; dimmed when it will not be sent.
     */
    public void bindForPreview(CancelableMessage msg, int position, boolean sendEnabled, String forwardSource) {
        previewForward = true;
        bind(msg, msg.isOutgoingMessage() ? GroupChatAdapter.VIEW_TYPE_SENT : GroupChatAdapter.VIEW_TYPE_RECEIVED,
                false, true);
        String text;
        if (msg.isForwardMessageEdited()) {
            text = msg.getForwardTextBodyEdited();
        } else if (msg.isSendForwardSource() && msg.getForwardTextBodyWithForwardSource() != null) {
            text = msg.getForwardTextBodyWithForwardSource();
        } else {
            text = msg.getForwardTextBodyOriginal();
        }
        if (!TextUtils.isEmpty(text) && !msg.hasChatMessage()) {
            bodyView.setText(text);
        }
        setAlpha(sendEnabled && msg.isNeedSendWhenForward() ? 1.0f : 0.4f);
        if (previewDialogCallback != null) {
            previewDialogCallback.refreshButtons();
        }
    }

    public void setPreviewForwardDialogCallBack(ForwardDialogRefresher callback) {
        previewDialogCallback = callback;
    }

    /** The item shows in the preview of a forward: without check box. */
    public void setPreviewForwardMessageListItem(boolean isPreview) {
        previewForward = isPreview;
    }

    /** The row with the check box, the sender and the bubble. */
    public View getMessageBlockSuper() {
        return messageBlockSuper;
    }

    public CancelableMessage getMessage() {
        return message;
    }

    @Override
    public void setEditAble(boolean editable) {
        setEditAble(editable, false);
    }

    @Override
    public void setEditAble(boolean editable, boolean animate) {
        this.editable = editable && !previewForward;
        selectBox.setVisibility(this.editable ? VISIBLE : GONE);
        selectBox.setChecked(checked);
    }

    @Override
    public long getItemId() {
        return message == null ? -1L : message.getMessageId();
    }

    @Override
    public boolean isEditAble() {
        return editable;
    }

    @Override
    public void setIsCheckBoxNeedAnimation(boolean animation) {
        checkBoxAnimation = animation;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        selectBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
