package com.android.rcs.ui;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.rcs3.FeatureFlags;

import com.hihonor.mms.util.FavoritesUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Deletes and keeps (in the favorites) the RCS chat messages of a conversation, for the
 * operations on selected messages. A selected message is named by a key "type,L|U,...,id", the
 * chat's type before its id for a chat message ("chat,U,1,42").
 */
public class ChatDeleter {
    private static final Uri CHAT_URI = Uri.parse("content://rcsim/chat");

    private static final Uri FILE_TRANS_URI = Uri.parse("content://rcsim/file_trans");

    private final Context context;

    public ChatDeleter(Context context) {
        this.context = context;
    }

    /** Whether RCS chat messages are shown, and so can be chosen. */
    public boolean isChatEnabled() {
        return FeatureFlags.isRcsOn();
    }

    /** The ids of the chat messages among the keys. */
    public List<Long> getChatIds(Collection<String> selectedKeys) {
        return collect(selectedKeys, 1);
    }

    /** The chat type of each chat message among the keys, in the order of getChatIds. */
    public List<Long> getChatTypeIds(Collection<String> selectedKeys) {
        return collect(selectedKeys, 2);
    }

    /** Field fromEnd (1: the last) of each chat key. */
    private static List<Long> collect(Collection<String> keys, int fromEnd) {
        List<Long> ids = new ArrayList<>();
        if (keys == null) {
            return ids;
        }
        for (String key : keys) {
            if (key == null || !key.startsWith("chat,")) {
                continue;
            }
            String[] fields = key.split(",");
            if (fields.length > fromEnd) {
                String field = fields[fields.length - fromEnd];
                ids.add(TextUtils.isDigitsOnly(field) && !field.isEmpty() ? Long.parseLong(field) : 0L);
            }
        }
        return ids;
    }

    /** Deletes the file transfers of the chosen chat messages. */
    public void deleteChats(AsyncQueryHandler handler, int token, Collection<String> selectedKeys) {
        List<Long> ids = getChatIds(selectedKeys);
        if (handler == null || ids.isEmpty()) {
            return;
        }
        handler.startDelete(token, null, FILE_TRANS_URI, inIds("msg_id", ids) + " AND chat_type = 1", null);
    }

    /** Deletes the chat messages. */
    public void deleteChatMessages(AsyncQueryHandler handler, int token, List<Long> chatIds) {
        deleteMessages(handler, token, chatIds, null);
    }

    /** Deletes the chat messages; the handler is told with cookie when it is done. */
    public void deleteMessages(AsyncQueryHandler handler, int token, List<Long> chatIds, Bundle cookie) {
        if (handler == null || chatIds == null || chatIds.isEmpty()) {
            return;
        }
        handler.startDelete(token, cookie, CHAT_URI, inIds("_id", chatIds), null);
    }

    /** Copies the chat messages to the favorites; token is that of the last insert. */
    public void addChatsToFavorites(List<Long> chatIds, List<Long> mmsIds, AsyncQueryHandler handler,
            int tokenMore, int tokenLast, int listSize) {
        if (handler == null || chatIds == null || chatIds.isEmpty()) {
            return;
        }
        handler.startInsert(tokenLast, null, FavoritesUtils.URI_FAV_SMS,
                FavoritesUtils.getAddFavoritesContent(context, "chat-multy", chatIds));
    }

    /** Tells the favorites' watchers that texts were added to them. */
    public void syncFavoriteSms(List<Long> smsIds, int listSize) {
        if (smsIds != null && !smsIds.isEmpty() && context != null) {
            context.getContentResolver().notifyChange(FavoritesUtils.URI_FAV_SMS, null);
        }
    }

    private static String inIds(String column, List<Long> ids) {
        return column + " IN (" + TextUtils.join(",", ids) + ")";
    }
}
