package com.hihonor.rcs.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.mms.util.VcardMessageHelper;
import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;

import java.io.File;

import localsearch.ProviderAccess;
import mime.MimeTypeUtils;
import rcs.filetrans.RcsFileTransMessageData;

/**
 * The file of an RCS message (a row of rcsim/file_trans, joined to its message by msg_id and
 * chat_type: 1 a chat, 2 a group): the file's name, type, path, size and how far its transfer
 * went. The message row the item is read from gives its id, text and kind.
 */
public class RcsChatMessage {
    private static final String TAG = "RcsChatMessage";

    private static final Uri FILE_TRANS_URI = Uri.parse("content://rcsim/file_trans");

    /** file_type of a shared location. */
    private static final int FILE_TYPE_LOCATION = 6;

    /** file_type of a contact card. */
    private static final int FILE_TYPE_VCARD = 4;

    /** transfer_status of a file that arrived or was sent in full. */
    private static final int STATUS_TRANSFERRED = 1002;

    /** The id of the message row the file belongs to. */
    public long msgId;

    protected Context context;

    /** When the file's row was last written; 0 while it could not be read. */
    protected long loadedAt;

    /** Whether the message went as a chat although it was a group's (read with chat type 4). */
    protected boolean isFallbackChat;

    protected int chatType;

    protected RcsFileTransMessageData fileTransInfo;

    /** Told by a message's file when its transfer moved on (the list, GroupChatAdapter.MessageCallback). */
    public interface MessageCallback {
        void onMessageChanged(RcsChatMessage message);
    }

    private final MessageCallback callback;

    private final String body;

    private final int type;

    private final int fileType;

    public RcsChatMessage(Context context, Cursor cursor, MessageCallback callback,
            boolean selectable, int chatType) throws MmsException {
        if (cursor == null) {
            throw new MmsException("no message row");
        }
        this.context = context;
        this.callback = callback;
        this.chatType = chatType;
        this.msgId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.body = getString(cursor, "body");
        this.type = getInt(cursor, "type");
        this.fileType = getInt(cursor, "file_type");
        createAttachmentForRcse(context, msgId, false);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    /** Reads the message's file from its file_trans row. */
    public void createAttachmentForRcse(Context context, long msgId, boolean saveAsMmsAttachment) {
        if (context == null) {
            return;
        }
        loadedAt = 0;
        String[] args = {String.valueOf(msgId), String.valueOf(isFallbackChat ? 4 : chatType)};
        try (Cursor cursor = ProviderAccess.query(context, FILE_TRANS_URI, null, "msg_id=? AND chat_type=?", args,
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                parseAttachment(cursor, saveAsMmsAttachment);
                loadedAt = fileTransInfo.getLoadedAt();
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            CspLog.d(TAG, "createAttachmentForRcse: the file can't be read");
        }
    }

    /** Takes the file from a file_trans row. */
    protected void parseAttachment(Cursor cursor, boolean saveAsMmsAttachment) {
        fileTransInfo = readFileTrans(cursor, isOutgoingType(type), fileType);
    }

    /**
     * The file of a file_trans row. outgoing files are shown as downloaded (autoDownload), on the
     * right.
     */
    static RcsFileTransMessageData readFileTrans(Cursor cursor, boolean outgoing, int fileType) {
        RcsFileTransMessageData data = new RcsFileTransMessageData();
        String path = getString(cursor, "file_content");
        data.setFileTransId(getLong(cursor, "_id"));
        data.setFilePath(path);
        data.setContentName(getString(cursor, "file_name"));
        String mimeType = getString(cursor, "file_type");
        data.setMimeType(mimeType);
        data.setAttachmentContentType(mimeType);
        data.setFileSize(getLong(cursor, "file_size"));
        data.setTransferredSize(getLong(cursor, "trans_size"));
        int status = getInt(cursor, "transfer_status");
        data.setAttachmentStatus(status);
        data.setStatus(status);
        data.setFileTransType(fileType);
        data.setLoadedAt(getLong(cursor, "date"));
        data.setAutoDownload(outgoing);
        if (!TextUtils.isEmpty(path)) {
            Uri uri = Uri.fromFile(new File(path));
            data.setFileUri(uri);
            data.setContentUri(uri);
            if (status == STATUS_TRANSFERRED) {
                data.setDownloadPath(path);
            }
        }
        data.refreshExists();
        return data;
    }

    /** Kinds of message rows that the user sent: group texts 4 and files 100, chats 2 and 16. */
    static boolean isOutgoingType(int type) {
        return type == 4 || type == 100 || type == 2 || type == 16;
    }

    public RcsFileTransMessageData getFileTransData() {
        return fileTransInfo;
    }

    public long getMessageId() {
        return msgId;
    }

    /** The text of the message: the file's path for a file, the location for a location. */
    public String getContent() {
        return body;
    }

    /** Where the file can be read: its local file, null while there is none. */
    public Uri getContentUri() {
        return fileTransInfo == null ? null : fileTransInfo.getContentUri();
    }

    public boolean isFileMessage() {
        return fileTransInfo != null;
    }

    /** A file or a shared location. */
    public boolean isAttachmentMessage() {
        return isFileMessage() || fileType == FILE_TYPE_LOCATION;
    }

    /** A location or a contact card: shown as a card rather than as a file. */
    public boolean isSpecialMessage() {
        return fileType == FILE_TYPE_LOCATION || fileType == FILE_TYPE_VCARD
                || (fileTransInfo != null && MimeTypeUtils.isVcardType(fileTransInfo.getMimeType()));
    }

    /** A file can be forwarded once it is all here. */
    public boolean isForwardDisabled() {
        return fileTransInfo != null && fileTransInfo.getAttachmentStatus() != STATUS_TRANSFERRED
                && !fileTransInfo.isAutoDownload();
    }

    /** A file can be saved when its bytes are on the phone. */
    public boolean isSaveDisabled() {
        return fileTransInfo == null || !fileTransInfo.isExists();
    }

    /** The local file of the message; null while it has none. */
    public File getFile() {
        return fileTransInfo == null ? null : fileTransInfo.getFile();
    }

    /** The user's file is still going out. */
    public boolean isSending() {
        return isOutgoingType(type) && isTransferring();
    }

    /** A file received is still coming in. */
    public boolean isReceiving() {
        return !isOutgoingType(type) && isTransferring();
    }

    /** transfer_status of a file under way: transferring 1000, waiting 1007, paused 1021 and 1022. */
    private boolean isTransferring() {
        if (fileTransInfo == null) {
            return false;
        }
        int status = fileTransInfo.getAttachmentStatus();
        return status == 1000 || status == 1007 || status == 1021 || status == 1022;
    }

    private VcardMessageHelper getVcardHelper() {
        Uri uri = getContentUri();
        if (uri == null || context == null) {
            return null;
        }
        return new VcardMessageHelper(context, uri, fileTransInfo.getContentName(), fileTransInfo.getMimeType());
    }

    /** Opens the page that adds the contact of the card (its name and number) to the contacts. */
    public void saveToContacts() {
        VcardMessageHelper helper = getVcardHelper();
        if (helper == null) {
            return;
        }
        String[] details = helper.getDetails();
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, details[0]);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, details[1]);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "saveToContacts: no app adds contacts");
        }
    }

    /** Shows the card in the app that shows contact cards. */
    public void viewVcardDetails() {
        VcardMessageHelper helper = getVcardHelper();
        if (helper != null) {
            helper.openVcard();
        }
    }

    /** Reads the file's row again (its transfer moved on) and tells the list. */
    public void resetState() {
        createAttachmentForRcse(context, msgId, false);
        if (callback != null) {
            callback.onMessageChanged(this);
        }
    }
}
