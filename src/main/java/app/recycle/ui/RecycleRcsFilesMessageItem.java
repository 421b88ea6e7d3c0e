/*
 * Loads a recycled file-transfer message's attachment from the recycled message store through
 * ConversationManager instead of the live tables. The fallback flag can switch the chat type to 4
 * before the query, and any Exception during the read is logged rather than thrown.
 */
package app.recycle.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.android.mms.ui.MessageColumnsMap;
import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.rcs.ui.FileTransMessage;

import java.util.regex.Pattern;

import app.rcs3.FeatureFlags;
import app.recycle.data.ConversationManager;

/**
 * Recycle: RecycleRcsFilesMessageItem
 */
public class RecycleRcsFilesMessageItem extends FileTransMessage {
    private static final String TAG = "RecycleRcsFilesMessageItem";

    public RecycleRcsFilesMessageItem(Context context, String type,
            Cursor cursor, MessageColumnsMap columnsMap, Pattern highlight, boolean cacheToBackgroundResource,
            boolean showPresence) throws MmsException {
        super(context, type, cursor, columnsMap, highlight, cacheToBackgroundResource,
                showPresence);
    }

    @Override
    protected void createAttachmentForRcse(Context context, boolean isOnlyForContentType,
            boolean isFallbackChat) {
        if (context == null) {
            return;
        }
        // chatType becomes 4 only when the feature flag is on and the chat is a fallback chat; the
        // query receives the raw isFallbackChat value either way.
        if (FeatureFlags.isChatFallbackEnabled() && isFallbackChat) {
            CspLog.verbose(TAG, "createAttachmentForRcse update chat_type to fallbackchat.");
            chatType = 4;
        }
        // Try-with-resources closes the recycled cursor after readAttachment. Any Exception,
        // including the three named ones, is logged and swallowed, so this method does not throw
        // one.
        try (Cursor recycledCursor = ConversationManager.getInstance()
                .queryRecycledMessage(mMsgId, isFallbackChat)) {
            readAttachment(recycledCursor, isOnlyForContentType);
        } catch (SQLiteException except) {
            CspLog.debug(TAG, "createAttachmentForRcse query SQLiteException");
        } catch (IllegalArgumentException except) {
            CspLog.debug(TAG, "createAttachmentForRcse query IllegalArgumentException");
        } catch (SecurityException except) {
            CspLog.debug(TAG, "createAttachmentForRcse query SecurityException");
        } catch (Exception except) {
            CspLog.debug(TAG, "createAttachmentForRcse query Exception");
        }
    }
}
