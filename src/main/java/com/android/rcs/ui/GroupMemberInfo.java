package com.android.rcs.ui;

import localsearch.ResultCursor;

/**
 * One member that a member search matched; its columns follow MemberMatchSource's projection:
 * _id, thread_id, nickname, number, match_word, is_me.
 */
public class GroupMemberInfo extends ResultCursor.Row {
    private final long id;
    private final long threadId;
    private final String number;
    private final String name;
    private final String matchWord;
    private final boolean isMe;

    public GroupMemberInfo(long id, long threadId, String number, String name, String matchWord, boolean isMe) {
        this.id = id;
        this.threadId = threadId;
        this.number = number;
        this.name = name;
        this.matchWord = matchWord;
        this.isMe = isMe;
    }

    @Override
    public long getLong(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return id;
            case 1:
                return threadId;
            case 5:
                return isMe ? 1 : 0;
            default:
                return 0;
        }
    }

    @Override
    public String getString(int columnIndex) {
        switch (columnIndex) {
            case 2:
                return name;
            case 3:
                return number;
            case 4:
                return matchWord;
            default:
                return null;
        }
    }
}
