package com.android.rcs.ui;

import app.fileloader.StateListener;

import com.android.mms.ui.MessageListCursorAdapter;

/**
 * The RCS side of a one-to-one conversation's message list: told when scrolling changes the
 * items' state, it hands out the list's adapter so the file items can be refreshed.
 */
public interface ConversationList2 extends StateListener {
    MessageListCursorAdapter getMessageListAdapter();
}
