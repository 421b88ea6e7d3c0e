/*
 * Supplies a search job with group member matches: runQuery() hands the stored query and member
 * list to the shared GroupMemberMatcher and wraps the returned list in a ResultCursor over the
 * projection columns.
 */
package com.android.rcs.ui;

import localsearch.ResultCursor;
import localsearch.SearchJob;
import localsearch.TypedResultList;
import rcs.group.GroupDetail;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Optional;

public class MemberMatchSource implements SearchJob.SearchSource {
    private String query = null;

    /**
     * Column names the ResultCursor exposes for each match.
     */
    private static final String[] projection = new String[] {
            "_id",
            "thread_id",
            "nickname",
            "number",
            "match_word",
            "is_me",
    };

    private ArrayList<GroupDetail> members;

    public MemberMatchSource(String queryWord ,ArrayList<GroupDetail> srcMembers) {
        query = queryWord;
        members = srcMembers;
    }

    private Cursor queryCursor(String cons) {
        return findCursor(cons).orElse(null);
    }

    private Optional<Cursor> findCursor(String cons) {
        TypedResultList<GroupMemberInfo> list = GroupMemberMatcher.getInstance()
                .query(cons, members);
        // A null list, from an abandoned, null or empty query, gives a null cursor; an empty list
        // still gives an empty cursor.
        return list == null ? Optional.ofNullable(null)
                : Optional.ofNullable(new ResultCursor(list, projection));
    }

    @Override
    public Object runQuery() {
        return queryCursor(query);
    }

    @Override
    public String getKey() {
        return "match:member";
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public int getToken() {
        return 11002;
    }
}
