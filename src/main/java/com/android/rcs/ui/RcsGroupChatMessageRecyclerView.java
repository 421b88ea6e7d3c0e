package com.android.rcs.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.mms.ui.MultiModeRecycleView;

/**
 * The list of the messages of a group chat, with its edit mode in which messages are selected.
 */
public class RcsGroupChatMessageRecyclerView extends MultiModeRecycleView {
    public RcsGroupChatMessageRecyclerView(Context context) {
        super(context);
    }

    public RcsGroupChatMessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RcsGroupChatMessageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
