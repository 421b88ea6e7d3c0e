/*
 * Behaves like a regular message item but loads its data from the plain SMS or MMS URI by message
 * id.
 */
package app.recycle.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.android.mms.ui.MessageColumnsMap;
import com.android.mms.ui.MessageItem;
import com.google.android.mms.MmsException;

import java.util.regex.Pattern;

import app.message.MessageUris;

/**
 * Recycle: RecycleMessageListItem
 */
public class RecycleMessageListItem extends MessageItem {
    public RecycleMessageListItem(@Nullable Context context, String type,
            Cursor cursor, MessageColumnsMap columnsMap, Pattern highlight, int position,
            boolean showAvatar) throws MmsException {
        super(context, type, cursor, columnsMap, highlight, position, showAvatar);
    }

    @Override
    protected Uri getMsgLoadUri() {
        // The load URI is the MMS or SMS URI with the message id appended; e.g. SMS message 42
        // becomes SMS_URI/42.
        return ContentUris.withAppendedId(isMms() ? MessageUris.MMS_URI : MessageUris.SMS_URI,
                mMsgId);
    }
}
