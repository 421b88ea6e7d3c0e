package com.hihonor.rcs.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.android.mms.ui.MessageColumnsMap;
import com.android.mms.ui.MessageItem;
import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;

import java.util.regex.Pattern;

import localsearch.ProviderAccess;
import rcs.filetrans.RcsFileTransMessageData;

/**
 * A file sent or received in a one-to-one RCS chat: the chat row of the message, and its file's
 * row of rcsim/file_trans (chat type 1, or 4 when a group's file went as a chat).
 */
public class FileTransMessage extends MessageItem {
    private static final String TAG = "FileTransMessage";

    private static final Uri FILE_TRANS_URI = Uri.parse("content://rcsim/file_trans");

    protected int chatType = 1;

    private RcsFileTransMessageData fileTransData;

    public FileTransMessage(Context context, String type, Cursor cursor, MessageColumnsMap columnsMap,
            Pattern highlight, boolean cacheToBackgroundResource, boolean showPresence) throws MmsException {
        super(context, type, cursor, columnsMap, highlight);
        if (cursor == null) {
            throw new MmsException("no message row");
        }
        createAttachmentForRcse(context, false, false);
    }

    /** Reads the file of the message from its file_trans row. */
    protected void createAttachmentForRcse(Context context, boolean isOnlyForContentType, boolean isFallbackChat) {
        if (context == null) {
            return;
        }
        String[] args = {String.valueOf(mMsgId), String.valueOf(isFallbackChat ? 4 : chatType)};
        try (Cursor cursor = ProviderAccess.query(context, FILE_TRANS_URI, null, "msg_id=? AND chat_type=?", args,
                null)) {
            readAttachment(cursor, isOnlyForContentType);
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            CspLog.d(TAG, "createAttachmentForRcse: the file can't be read");
        }
    }

    /** Takes the file from the first row of the cursor, when there is one. */
    protected void readAttachment(Cursor cursor, boolean isOnlyForContentType) {
        if (cursor != null && cursor.moveToFirst()) {
            fileTransData = RcsChatMessage.readFileTrans(cursor, RcsChatMessage.isOutgoingType(mBoxId),
                    mAttachmentType);
        }
    }

    public RcsFileTransMessageData getFileTransData() {
        return fileTransData;
    }

    public Uri getFileUri() {
        return fileTransData == null ? null : fileTransData.getFileUri();
    }

    /** Reads the file's row again: its transfer moved on. */
    public void resetState() {
        createAttachmentForRcse(mContext, false, false);
    }
}
