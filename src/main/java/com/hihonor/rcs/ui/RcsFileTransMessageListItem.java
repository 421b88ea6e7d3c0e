package com.hihonor.rcs.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;

import com.android.mms.ui.MessageListItem;

import java.io.File;

import rcs.filetrans.RcsFileTransMessageData;

/**
 * A file of a one-to-one RCS chat in the message list: the message's bubble shows the file's
 * name and size.
 */
public class RcsFileTransMessageListItem extends MessageListItem {
    public RcsFileTransMessageListItem(Context context) {
        super(context);
    }

    public RcsFileTransMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the file message; convHasMultiSubs shows the sender's avatar. */
    public void bindFileTransMessage(FileTransMessage message, boolean convHasMultiSubs, int position) {
        bind(message, convHasMultiSubs, position, true, null);
        RcsFileTransMessageData data = message.getFileTransData();
        if (data == null || messageTextView == null) {
            return;
        }
        String name = data.getContentName();
        if (TextUtils.isEmpty(name) && data.getFilePath() != null) {
            name = new File(data.getFilePath()).getName();
        }
        messageTextView.setVisibility(VISIBLE);
        messageTextView.setText(name + "\n" + Formatter.formatShortFileSize(getContext(), data.getFileSize()));
    }
}
