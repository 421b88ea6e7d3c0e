package com.android.rcs.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.mms.data.Contact;
import com.android.mms.ui.MessageItem;
import com.google.android.mms.MmsException;
import com.hihonor.mms.R;
import com.hihonor.rcs.ui.RcsChatMessage;

import rcs.filetrans.RcsFileTransMessageData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One message of a group chat, read from its row of rcsim/rcs_group_message: a text, or a file
 * (file_mode 1) whose transfer its chat message holds. The user's own messages can be cancelled
 * while they wait to be sent. Kinds (type): 4 a text and 100 a file the user sent, 1 a text and
 * 101 a file received, the others notices of the group. Status: -1 sending, 4 failed, 101
 * delivered, 102 read.
 */
public class CancelableMessage extends MessageItem {
    /** type of a text the user sent. */
    public static final int TYPE_TEXT_SENT = 4;

    /** type of a file the user sent. */
    public static final int TYPE_FILE_SENT = 100;

    /** type of a text received. */
    public static final int TYPE_TEXT_RECEIVED = 1;

    /** type of a file received. */
    public static final int TYPE_FILE_RECEIVED = 101;

    private static final int STATUS_SENDING = -1;

    private static final int STATUS_FAILED = 4;

    private static final int STATUS_DELIVERED = 101;

    private static final int STATUS_READ = 102;

    /** transfer_status of a file that arrived or was sent in full. */
    private static final int FILE_TRANSFERRED = 1002;

    /** The row the message was read from; it moves on with the list. */
    public final Cursor cursor;

    protected final Context context;

    private final long id;

    private final long threadId;

    private final long date;

    private final int type;

    private final int status;

    private final int fileMode;

    private final int fileType;

    private final boolean read;

    private final String address;

    private final String body;

    private final String globalId;

    private final List<String> mentionList = new ArrayList<>();

    private final Map<String, String> mentionPeople = new HashMap<>();

    /** The transfer of the file of a file message as it was read, null for a text. */
    public final RcsFileTransMessageData data;

    private final RcsChatMessage chatMessage;

    public CancelableMessage(Context context, Cursor cursor, GroupChatAdapter.MessageItemListener itemListener,
            boolean selectable, Pattern highlight) throws MmsException {
        if (cursor == null) {
            throw new MmsException("no message row");
        }
        this.context = context;
        this.cursor = cursor;
        GroupChatAdapter.ColumnsMap columns = new GroupChatAdapter.ColumnsMap(cursor);
        id = cursor.getLong(columns.getMessageIdColumn());
        threadId = getLong(cursor, columns.getThreadIdColumn());
        date = getLong(cursor, columns.getDateColumn());
        type = (int) getLong(cursor, columns.getTypeColumn());
        status = (int) getLong(cursor, columns.getStatusColumn());
        fileMode = (int) getLong(cursor, columns.getFileModeColumn());
        fileType = (int) getLong(cursor, columns.getFileTypeColumn());
        read = getLong(cursor, columns.getReadColumn()) != 0;
        address = getString(cursor, columns.getAddressColumn());
        body = getString(cursor, columns.getBodyColumn());
        globalId = getString(cursor, columns.getGlobalIdColumn());
        String mentions = getString(cursor, columns.getMentionListColumn());
        if (!TextUtils.isEmpty(mentions)) {
            for (String number : mentions.split(";")) {
                if (!TextUtils.isEmpty(number)) {
                    mentionList.add(number);
                }
            }
        }
        chatMessage = fileMode == 1 ? createChatMessage(context, cursor, itemListener, selectable) : null;
        data = chatMessage == null ? null : chatMessage.getFileTransData();
        mContext = context;
        mCursor = cursor;
        mType = getType();
        mMsgId = id;
        mThreadId = threadId;
        mDate = date;
        mSentTime = date;
        mAddress = address;
        mContact = address;
        mBody = body;
        mHighlight = highlight;
        mMentionList = mentionList;
    }

    private static long getLong(Cursor cursor, int column) {
        return column < 0 || cursor.isNull(column) ? 0L : cursor.getLong(column);
    }

    private static String getString(Cursor cursor, int column) {
        return column < 0 ? null : cursor.getString(column);
    }

    /** The file part of a file message; subclasses read it their own way. */
    protected RcsChatMessage createChatMessage(Context context, Cursor cursor,
            GroupChatAdapter.MessageItemListener itemListener, boolean selectable) throws MmsException {
        return new RcsChatMessage(context, cursor, itemListener, selectable, 2);
    }

    public long getMessageId() {
        return id;
    }

    @Override
    public String getMessageItemId() {
        return String.valueOf(id);
    }

    public long getThreadId() {
        return threadId;
    }

    @Override
    public long getMessageDate() {
        return date;
    }

    public int getMessageType() {
        return type;
    }

    /** The kind of the file (rcs_group_message.file_type): 0 none, 1 picture, 2 video, 3 sound, 4 card, 6 location. */
    public int getMessageSubType() {
        return fileType;
    }

    /** "rcs_group_file" for a file, else "rcs_group_text". */
    public String getType() {
        return fileMode == 1 ? "rcs_group_file" : "rcs_group_text";
    }

    public int getStatus() {
        return status;
    }

    /** Who sent it; null for the user's own. */
    public String getAddress() {
        return address;
    }

    /** The name of the sender, else its number. */
    public String getContact() {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        Contact contact = Contact.get(address, false);
        return contact == null || TextUtils.isEmpty(contact.getName()) ? address : contact.getName();
    }

    public String getBody() {
        return body;
    }

    /** The text a selection copies: the body of a text message. */
    public String getText() {
        return isTextMessage() ? body : null;
    }

    /** The id the network gave the message; the same for every member. */
    public String getMessageKey() {
        return globalId;
    }

    /** The id a cancellable send of the message is known by: its row id. */
    public long getCancelId() {
        return id;
    }

    /** The members the message mentions (never null). */
    public List<String> getMentionList() {
        return mentionList;
    }

    /** The mentioned members' numbers and names as they were picked, kept for the next message. */
    public Map<String, String> getMentionPeople() {
        return mentionPeople;
    }

    public boolean hasChatMessage() {
        return chatMessage != null;
    }

    public RcsChatMessage getChatMessage() {
        return chatMessage;
    }

    /** The file of the message, as the screens that handle the RCS message read it. */
    public RcsChatMessage getRcsMessage() {
        return chatMessage;
    }

    /** The file of the message, as the resend reads it. */
    public RcsChatMessage getMessageData() {
        return chatMessage;
    }

    /** The MIME type of the content: the file's, or text/plain. */
    public String getContentType() {
        if (chatMessage != null && chatMessage.getFileTransData() != null
                && chatMessage.getFileTransData().getMimeType() != null) {
            return chatMessage.getFileTransData().getMimeType();
        }
        return "text/plain";
    }

    @Override
    public boolean isTextMessage() {
        return fileMode != 1;
    }

    public boolean isOutgoingMessage() {
        return type == TYPE_TEXT_SENT || type == TYPE_FILE_SENT;
    }

    public boolean isSending() {
        return isOutgoingMessage() && status == STATUS_SENDING;
    }

    public boolean isFailedMessage() {
        return isOutgoingMessage() && status == STATUS_FAILED;
    }

    public boolean isDelivered() {
        return status == STATUS_DELIVERED;
    }

    /** Read: by the members for the user's own, by the user for a received one. */
    public boolean isRead() {
        return isOutgoingMessage() ? status == STATUS_READ : read;
    }

    /** The file of the message went through in full. */
    public boolean isFileDelivered() {
        return chatMessage != null && chatMessage.getFileTransData() != null
                && chatMessage.getFileTransData().getAttachmentStatus() == FILE_TRANSFERRED;
    }

    @Override
    public String getOriginalMessageBody() {
        return body;
    }

    @Override
    public String getForwardSourceStrWhenForwardSingleText() {
        if (isOutgoingMessage() || context == null) {
            return context == null ? "" : context.getString(R.string.me);
        }
        String contact = getContact();
        return contact == null ? "" : contact;
    }

    @Override
    public String getForwardSourceStr() {
        if (mForwardSourceStr == null) {
            mForwardSourceStr = getForwardSourceStrWhenForwardSingleText() + " " + (context == null ? ""
                    : DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        }
        return mForwardSourceStr;
    }

    @Override
    public String toString() {
        return "group message " + id + " type " + type + " status " + status + " mentions "
                + Arrays.toString(mentionList.toArray());
    }
}
