package com.android.rcs.ui;

import android.content.Context;
import android.content.Intent;

import com.android.mms.ui.ComposeMessageActivity;

/**
 * Builds the intent that opens an ordinary (not group) conversation from the group list.
 */
public final class ConversationIntentFactory {
    private ConversationIntentFactory() {
    }

    public static Intent createConversationIntent(Context context, long threadId, int threadType) {
        Intent intent = ComposeMessageActivity.createIntent(context, threadId);
        intent.putExtra("thread_type", threadType);
        return intent;
    }
}
