package com.android.mms.ui;

import android.content.Context;

/**
 * Default hooks of the message list: no search string is highlighted in the messages.
 */
public class HwCustMessageListAdapter {
    public HwCustMessageListAdapter(Context context) {
    }

    public String getSearchString() {
        return "";
    }

    public void highlightMessageListItem(MessageListItem item, int position, String type, int viewType) {
    }
}
