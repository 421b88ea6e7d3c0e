package com.android.mms.ui;

import android.app.Activity;
import android.database.Cursor;

import com.hihonor.mms.ui.ConversationRecycleView;

/**
 * The satellite conversations of the satellite message list: the rows of the conversation list
 * under the name the satellite list uses. It adds nothing to its base.
 */
public class SatelliteListAdapter extends ConversationListAdapter {
    public SatelliteListAdapter(Activity activity, Cursor cursor, ConversationRecycleView listView,
            MessageListFragment fragment) {
        super(activity, cursor, listView, fragment);
    }
}
