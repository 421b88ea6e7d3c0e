package com.android.rcs.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A row of a group conversation that tells an event of the group (a member joined or left, the
 * topic changed) rather than a message someone sent.
 */
public class RcsGroupChatNoticeMessageListItem extends RcsGroupChatMessageListItem {
    public RcsGroupChatNoticeMessageListItem(Context context) {
        super(context);
    }

    public RcsGroupChatNoticeMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
