package com.hihonor.mms.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.rcs3.FeatureFlags;

import com.hihonor.cspcommon.CspLog;

import localsearch.QueryUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The favorites: copies of messages the user kept, in the favorites provider of the telephony
 * host ("fav-sms" for texts, "fav-mms" for multimedia messages). A favorite names the message it
 * was copied from in its origin_id column; an insert names the kind and the ids of the messages to
 * copy.
 */
public final class FavoritesUtils {
    public static final Uri URI_FAV_SMS = Uri.parse("content://fav-sms");
    public static final Uri URI_FAV_MMS = Uri.parse("content://fav-mms");
    /** The kind of an insert: "sms-multy", "mms-multy" or "chat-multy". */
    public static final String KEY_TYPE = "fav_type";
    /** The ids of the messages an insert copies, comma separated. */
    public static final String KEY_IDS = "fav_ids";
    public static final String COLUMN_ORIGIN_ID = "origin_id";

    private static final String TAG = "FavoritesUtils";
    private static final ChatFavorites CHAT_FAVORITES = new ChatFavorites();

    private FavoritesUtils() {
    }

    /** "column IN (1,2,3)", for callers that pass no selection arguments. */
    public static String getSelectionString(String column, List<Long> ids) {
        return column + " IN (" + TextUtils.join(",", ids) + ")";
    }

    /** What an insert into the favorites copies: the messages of the ids, of the kind. */
    public static ContentValues getAddFavoritesContent(Context context, String type, List<Long> ids) {
        ContentValues values = new ContentValues(2);
        values.put(KEY_TYPE, type);
        values.put(KEY_IDS, TextUtils.join(",", ids));
        return values;
    }

    /**
     * Drops from the lists the messages already in the favorites; returns how many were dropped, or
     * -1 when the favorites could not be read.
     */
    public static int checkAndRemoveDuplicateMsgs(Context context, List<Long> smsIds, List<Long> mmsIds) {
        int smsRemoved = removeFavorites(context, URI_FAV_SMS, smsIds);
        if (smsRemoved < 0) {
            return -1;
        }
        int mmsRemoved = removeFavorites(context, URI_FAV_MMS, mmsIds);
        return mmsRemoved < 0 ? -1 : smsRemoved + mmsRemoved;
    }

    static int removeFavorites(Context context, Uri uri, List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        Set<Long> kept = findFavorites(context, uri, ids);
        if (kept == null) {
            CspLog.w(TAG, "favorites of " + uri + " can't be read");
            return -1;
        }
        int before = ids.size();
        ids.removeIf(kept::contains);
        return before - ids.size();
    }

    /** The ids among the given that have a favorite copy, or null when the favorites can't be read. */
    static Set<Long> findFavorites(Context context, Uri uri, List<Long> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        String placeholders = TextUtils.join(",", java.util.Collections.nCopies(args.length, "?"));
        try (Cursor cursor = QueryUtils.query(context, uri, new String[] {COLUMN_ORIGIN_ID},
                COLUMN_ORIGIN_ID + " IN (" + placeholders + ")", args, null)) {
            if (cursor == null) {
                return null;
            }
            Set<Long> found = new HashSet<>();
            while (cursor.moveToNext()) {
                found.add(cursor.getLong(0));
            }
            return found;
        }
    }

    /** The favorites of RCS chat messages, present while RCS is on. */
    public static ChatFavorites getHwCust() {
        return FeatureFlags.isRcsOn() ? CHAT_FAVORITES : null;
    }

    /**
     * Chat messages in the favorites.
     */
    public static final class ChatFavorites {
        /**
         * Drops from the lists the chats already in the favorites (and their types at the same
         * place); returns how many were dropped, or -1 when the favorites could not be read.
         */
        public int checkAndRemoveDuplicateChats(Context context, List<Long> chatIds, List<Long> chatTypeIds, int index) {
            if (chatIds == null || chatIds.isEmpty()) {
                return 0;
            }
            Set<Long> kept = findFavorites(context, URI_FAV_SMS, chatIds);
            if (kept == null) {
                return -1;
            }
            int removed = 0;
            for (int i = chatIds.size() - 1; i >= 0; i--) {
                if (kept.contains(chatIds.get(i))) {
                    chatIds.remove(i);
                    if (chatTypeIds != null && i < chatTypeIds.size()) {
                        chatTypeIds.remove(i);
                    }
                    removed++;
                }
            }
            return removed;
        }
    }
}
