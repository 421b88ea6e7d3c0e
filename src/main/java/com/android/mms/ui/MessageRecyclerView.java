/*
 * Copyright (c) Honor Device Co., Ltd. 2021-2023. All rights reserved.
 */

package com.android.mms.ui;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.MultiModeRecycleView;

import java.util.List;

/**
 * The list of the messages of a conversation. While it is edited, messages are selected by their
 * key (the same as MessageListCursorAdapter.getCacheKey) to be deleted, locked or forwarded.
 */
public class MessageRecyclerView extends MultiModeRecycleView {
    private boolean isDeleteOneMsgConv;

    /** What the operations on the selected messages (delete, lock, favorite) work with. */
    public interface SelectionListener {
        BaseComposeFragment getFragment();

        List<MessageItem> getMessageList();

        ProgressRunner getProgressRunner();

        AsyncQueryHandler getQueryHandler();

        long getThreadId();

        boolean isGroupMode();

        /** The id of the row of a message given by its unique id (the group id of a group message). */
        long resolveMsgId(long uid, long msgId);

        void setOperating(boolean operating);

        boolean shouldSkipRecycle();
    }

    /** The listener of the operations on the messages of a satellite conversation. */
    public interface OperationListener extends SelectionListener {
    }

    /** Runs a long operation behind a progress dialog, then the step after it on the main thread. */
    public interface ProgressRunner {
        void runWithProgress(Runnable task, Runnable onDone, int titleRes);
    }

    public MessageRecyclerView(Context context) {
        super(context);
    }

    public MessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The number of messages of the list. */
    public int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    /** The number of text messages (sms) of the list. */
    public int getSmsCount() {
        if (!(getAdapter() instanceof MessageListCursorAdapter)) {
            return 0;
        }
        return ((MessageListCursorAdapter) getAdapter()).getSmsCount();
    }

    /** Whether the message of the type, id and unique id given is selected. */
    public boolean isMessageChecked(String type, long msgId, long uid, boolean locked) {
        if (getRecorder() == null) {
            return false;
        }
        long key = MessageListCursorAdapter.getCacheKey(type, uid > 0 ? uid : msgId);
        return isIdSelected(key);
    }

    /** The conversation held one message only, which is being deleted (the thread goes with it). */
    public boolean isDeleteOneMsgConv() {
        return isDeleteOneMsgConv;
    }

    public void setIsDeleteOneMsgConv(boolean deleteOneMsgConv) {
        isDeleteOneMsgConv = deleteOneMsgConv;
    }
}
