package com.android.rcs.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import localsearch.BackgroundExecutor;
import localsearch.SearchJob;
import rcs.group.GroupDetail;

/**
 * Searches the members of a group in the background (MemberMatchSource) and reads the rows of the
 * result: _id, thread_id, nickname, number, match_word, is_me. The user's own row counts as checked
 * and cannot be removed.
 */
public class CursorReader extends SearchJob {
    private BackgroundExecutor.Loader searchLoader;

    public CursorReader(Context context, SearchJob.SearchJobListener listener) {
        super(context, listener);
    }

    public void search(String keyword, ArrayList<GroupDetail> members) {
        if (keyword == null || keyword.isEmpty()) {
            return;
        }
        if (searchLoader == null) {
            searchLoader = createLoader();
        }
        searchLoader.start(100, getExecutor().createRequest(new MemberMatchSource(keyword, members)));
    }

    @Override
    protected Cursor buildCursor(Uri uri, int token, String key, Object data) {
        return data instanceof Cursor ? (Cursor) data : null;
    }

    public static long getId(Cursor cursor) {
        return cursor.getLong(0);
    }

    public static String getName(Cursor cursor) {
        return cursor.getString(2);
    }

    public static String getNumber(Cursor cursor) {
        return cursor.getString(3);
    }

    public static String getAddress(Cursor cursor) {
        return getNumber(cursor);
    }

    public static String getSearchText(Cursor cursor) {
        return cursor.getString(4);
    }

    /**
     * 1 for the user's own row.
     */
    public static int getMemberStatus(Cursor cursor) {
        return cursor.getInt(5);
    }

    public static int getCheckedState(Cursor cursor) {
        return getMemberStatus(cursor);
    }
}
