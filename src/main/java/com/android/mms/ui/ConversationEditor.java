package com.android.mms.ui;

import android.os.Bundle;

/**
 * The page that searches the conversations (opened with "running_mode" 1): the conversation list
 * that starts in search, with the text of "search_string" when given.
 */
public class ConversationEditor extends ConversationList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("running_mode")) {
            getIntent().putExtra("running_mode", 1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mFragment instanceof MessageListFragment) {
            MessageListFragment fragment = (MessageListFragment) mFragment;
            String query = getIntent().getStringExtra("search_string");
            if (query != null) {
                fragment.setSearchQuery(query);
                fragment.setSearchInputText(query);
            }
            fragment.enterSearchMode();
        }
    }
}
