package com.hihonor.mms.ui;

import android.app.Activity;
import android.content.Intent;

import com.android.mms.ui.ComposeMessageActivity;

/**
 * Opens a conversation, or a message found by a search, on the compose screen.
 */
public class MessageNavigator {
    private final Activity activity;

    public MessageNavigator(Activity activity) {
        this.activity = activity;
    }

    public void openConversation(long threadId) {
        activity.startActivity(ComposeMessageActivity.createIntent(activity, threadId));
    }

    /**
     * Opens the thread at a message found by a search.
     *
     * @param table the table the message is in (10 is the threads table)
     * @param rowId the message's row
     * @param date the message's date, to scroll to
     * @param searchString the words searched, to highlight
     */
    public void openMessage(int table, int rowId, int threadId, long date, String searchString) {
        Intent intent = ComposeMessageActivity.createIntent(activity, threadId);
        intent.putExtra("fromSearch", true);
        intent.putExtra("table_to_use", table);
        intent.putExtra("select_id", (long) rowId);
        intent.putExtra("select_date", date);
        intent.putExtra("highlight", searchString);
        activity.startActivity(intent);
    }
}
