package com.android.mms.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.mms.MmsApp;

import app.message.MessageUris;

/**
 * The RCS group chat side of a conversation: its group, topic, kind and mute state, read from the
 * thread's row.
 */
public class HwCustConversation {
    /** The kind of chat of a group (custMode). */
    public static final int MODE_GROUP_CHAT = 4;

    private String groupId;
    private String custTopic;
    private int custMode;
    private int custType;
    private boolean muted;
    private boolean topicFixed;

    /**
     * What a caller hands to a conversation lookup beside the thread id: the RCS group id and the
     * table the thread is in.
     */
    public static class ParamWrapper {
        private final String groupId;
        private final Integer table;

        public ParamWrapper(String groupId, Integer table) {
            this.groupId = groupId;
            this.table = table;
        }

        public String getGroupId() {
            return groupId;
        }

        public Integer getTable() {
            return table;
        }
    }

    private static int columnOf(Cursor cursor, String... names) {
        for (String name : names) {
            int index = cursor.getColumnIndex(name);
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }

    /** Reads the group columns of a thread's row, where the row has them. */
    void fillFromCursor(Cursor cursor) {
        int index = columnOf(cursor, "group_id", "rcs_group_id");
        groupId = index >= 0 ? cursor.getString(index) : null;
        index = columnOf(cursor, "subject", "topic");
        custTopic = index >= 0 ? cursor.getString(index) : null;
        // A group's thread in the recycle bin (thread_type 4; the bin's rows alone carry
        // has_mention_people) names its group in recipient_ids, and the bin keeps the group's subject.
        index = columnOf(cursor, "thread_type");
        if (index >= 0 && cursor.getInt(index) == 4 && columnOf(cursor, "has_mention_people") >= 0) {
            groupId = cursor.getString(columnOf(cursor, "recipient_ids"));
            custTopic = recycledGroupSubject(groupId);
        }
        index = columnOf(cursor, "chat_type", "cust_mode");
        custMode = index >= 0 ? cursor.getInt(index) : (TextUtils.isEmpty(groupId) ? 0 : MODE_GROUP_CHAT);
        index = columnOf(cursor, "number_type", "cust_type");
        custType = index >= 0 ? cursor.getInt(index) : 0;
        index = columnOf(cursor, "is_groupchat_notify_silent", "muted");
        muted = index >= 0 && cursor.getInt(index) != 0;
        index = columnOf(cursor, "topic_fixed");
        topicFixed = index >= 0 && cursor.getInt(index) != 0;
    }

    /** The subject of the recycle bin's group of the name, as the bin's provider answers it. */
    private static String recycledGroupSubject(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(MessageUris.groupsUri, "get_subject/" + Uri.encode(groupId));
        try (Cursor cursor = MmsApp.getApplication().getContentResolver().query(uri, new String[] {"subject"},
                null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    void setGroupId(String groupId) {
        this.groupId = groupId;
        if (!TextUtils.isEmpty(groupId) && custMode == 0) {
            custMode = MODE_GROUP_CHAT;
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public String getCustTopic() {
        return custTopic;
    }

    public int getCustMode() {
        return custMode;
    }

    public int getCustType() {
        return custType;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isTopicFixed() {
        return topicFixed;
    }

    /** Whether the conversation is an RCS group chat. */
    public boolean isGroupChatEnabled() {
        return !TextUtils.isEmpty(groupId);
    }

    /** Whether the conversation is a mass message made to look like a group: several parties, no group. */
    public boolean isCustomizedGroup(Conversation conversation) {
        return TextUtils.isEmpty(groupId) && conversation != null && conversation.getRecipients().size() > 1;
    }

    /** Whether the thread's group does not notify of new messages. */
    public boolean isNotDisturbed(Context context, long threadId) {
        return muted && !TextUtils.isEmpty(groupId);
    }

    /** Whether the messages can be translated: not in group chats. */
    public boolean isTranslateSupported() {
        return TextUtils.isEmpty(groupId);
    }

    /** The conversation's thread, made for its parties when it has none yet. */
    public long resolveThreadId(Conversation conversation, Context context) {
        if (conversation.getThreadId() > 0) {
            return conversation.getThreadId();
        }
        return Conversation.getOrCreateThreadId(context, conversation.getRecipients());
    }
}
