/*
 * Reloads a recycled group file-transfer message's attachment from the RCS file table. The lookup
 * matches the message id and a chat type, parses the first matching row, and copies its loaded-at
 * value into the item. Database, cursor and permission errors are logged and leave loadedAt at
 * zero.
 */
package app.recycle.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;

import com.android.rcs.ui.GroupChatAdapter;
import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.rcs.ui.RcsChatMessage;

import localsearch.ProviderAccess;
import app.message.MessageUris;

/**
 * Recycle: RecycleRcsFileTransGroupMessageItem
 */
public class RecycleRcsFileTransGroupMessageItem extends RcsChatMessage {
    public RecycleRcsFileTransGroupMessageItem(Context context, Cursor itemCursor,
            GroupChatAdapter.MessageCallback callback, boolean showPresence, int position)
            throws MmsException {
        super(context, itemCursor, callback, showPresence, position);
    }

    @Override
    public void createAttachmentForRcse(Context context, long msgId, boolean saveAsMmsAttachment) {
        if (context == null) {
            return;
        }
        // loadedAt is reset first, so it stays 0 when no row matches or the query fails.
        loadedAt = 0;
        final String[] mMessageQuery;
        final String whereClause;
        // Fallback chats query with chat type 4 instead of the item's own chatType; the where
        // clause is the same in both branches.
        if (isFallbackChat) {
            mMessageQuery = new String[] { String.valueOf(msgId),
                    String.valueOf(4L) };
            whereClause = "msg_id=? AND chat_type=?";
        } else {
            mMessageQuery = new String[] { String.valueOf(msgId), String.valueOf(chatType) };
            whereClause = "msg_id=? AND chat_type=?";
        }
        try {
            try (Cursor cursor = ProviderAccess.query(context, MessageUris.RCS_FILE_URI,
                    null, whereClause, mMessageQuery, null)) {
                // Only the first matching row is parsed; a null cursor is skipped, and
                // try-with-resources closes the cursor.
                if (cursor != null && cursor.moveToFirst()) {
                    parseAttachment(cursor, saveAsMmsAttachment);
                    loadedAt = fileTransInfo.getLoadedAt();
                }
            }
        } catch (CursorIndexOutOfBoundsException e) {
            CspLog.debug("RecycleRcsFileTransGroupMessageItem FileTrans: ",
                    " createAttachmentForRcse occur database Exception");
        } catch (SQLiteException e) {
            CspLog.debug("RecycleRcsFileTransGroupMessageItem FileTrans: ",
                    " createAttachmentForRcse occur Exception");
        } catch (SecurityException e) {
            CspLog.debug("RecycleRcsFileTransGroupMessageItem FileTrans: ",
                    " createAttachmentForRcse occur Securiy Exception");
        }
    }
}
