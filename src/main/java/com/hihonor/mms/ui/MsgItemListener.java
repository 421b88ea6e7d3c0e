/*
 * Callback contract through which message list code hands over a MessageItem to be handled or
 * given its text.
 */
package com.hihonor.mms.ui;

import com.android.mms.ui.MessageItem;

public interface MsgItemListener {
    void handleItem(MessageItem messageItem);

    long getMsgItemId();

    void setItemText(MessageItem messageItem);
}
