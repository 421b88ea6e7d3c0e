package com.hihonor.rcs.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.hihonor.mms.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.io.File;

import mime.MimeTypeUtils;
import rcs.filetrans.RcsFileTransMessageData;

/**
 * The file of a message in a group chat: its kind's icon, its name, and its size with how far its
 * transfer went.
 */
public class RcsFileTransGroupMessageListItem extends LinearLayout {
    private HwImageView iconView;

    private HwTextView nameView;

    private HwTextView infoView;

    private RcsChatMessage messageItem;

    public RcsFileTransGroupMessageListItem(Context context) {
        super(context);
    }

    public RcsFileTransGroupMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.rcs_file_icon);
        nameView = findViewById(R.id.rcs_file_name);
        infoView = findViewById(R.id.rcs_media_info_size);
    }

    public RcsChatMessage getMessageItem() {
        return messageItem;
    }

    public void bindMessage(RcsChatMessage message) {
        messageItem = message;
        RcsFileTransMessageData data = message == null ? null : message.getFileTransData();
        if (data == null) {
            nameView.setText(message == null ? null : message.getContent());
            infoView.setText(null);
            iconView.setImageResource(R.drawable.rcs_fileicon_other);
            return;
        }
        String name = data.getContentName();
        if (TextUtils.isEmpty(name) && data.getFilePath() != null) {
            name = new File(data.getFilePath()).getName();
        }
        nameView.setText(name);
        String size = Formatter.formatShortFileSize(getContext(), data.getFileSize());
        infoView.setText(size + "  " + getContext().getString(statusText(data)));
        String type = data.getMimeType();
        if (MimeTypeUtils.isImage(type)) {
            iconView.setImageResource(R.drawable.rcs_image_icon);
        } else if (MimeTypeUtils.isVideo(type)) {
            iconView.setImageResource(R.drawable.rcs_fileicon_video);
        } else if (MimeTypeUtils.isAudioType(type)) {
            iconView.setImageResource(R.drawable.ic_rcs_voice_icon);
        } else {
            iconView.setImageResource(R.drawable.rcs_fileicon_other);
        }
    }

    /**
     * The transfer status in words: 1000 and 1022 under way, 1002 done, 1020 cancelled, 1019 waiting,
     * 1017 a received file waiting to be accepted, else failed.
     */
    private static int statusText(RcsFileTransMessageData data) {
        switch (data.getAttachmentStatus()) {
            case 1000:
            case 1022:
                return data.isAutoDownload() ? R.string.rcs_file_status_sending : R.string.rcs_file_status_receiving;
            case 1002:
                return data.isAutoDownload() ? R.string.rcs_file_status_sent : R.string.rcs_file_status_received;
            case 1019:
                return R.string.rcs_file_status_waiting;
            case 1017:
                return R.string.rcs_file_status_waiting_to_receive;
            case 1020:
                return R.string.rcs_file_status_cancelled;
            default:
                return R.string.file_fail;
        }
    }
}
