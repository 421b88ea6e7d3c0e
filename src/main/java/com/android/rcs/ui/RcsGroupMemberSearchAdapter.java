package com.android.rcs.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * The member search result list of the member screen, under the name the screen uses; the binding
 * is MemberSearchAdapter's.
 */
public class RcsGroupMemberSearchAdapter extends MemberSearchAdapter {
    public RcsGroupMemberSearchAdapter(@NonNull Context context, Cursor cursor,
            RcsGroupChatMemberListFragment host, int mode) {
        super(context, cursor, host, mode);
    }
}
