package com.android.mms.ui;

/**
 * Set by a page opened from the search results when it changed what they show (messages deleted
 * from the recycle bin); the conversation list reads it when it comes back and searches again.
 */
public final class SearchRefreshState {
    public static boolean fromSearchFlag;

    private SearchRefreshState() {
    }
}
