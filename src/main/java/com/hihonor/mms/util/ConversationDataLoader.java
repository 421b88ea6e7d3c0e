package com.hihonor.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.data.Conversation;
import com.hihonor.cspcommon.CspLog;

/**
 * Reads the conversations of the list ahead of time, off the main thread, so that the list and the
 * conversations opened from it find them kept (Conversation.Cache).
 */
public final class ConversationDataLoader {
    private static final String TAG = "ConversationDataLoader";
    private static final Uri ALL_THREADS_URI =
            Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
    private static final ConversationDataLoader INSTANCE = new ConversationDataLoader();

    private Context context;

    private ConversationDataLoader() {
    }

    public static ConversationDataLoader getInstance() {
        return INSTANCE;
    }

    /** Sets the context that the conversations are read with. */
    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        Conversation.setContextForQuery(context);
    }

    /** Reads every conversation of the list in the background and keeps it. */
    public void preload(Context ctx) {
        final Context appContext = context != null ? context : ctx.getApplicationContext();
        new Thread(() -> {
            try (Cursor cursor = appContext.getContentResolver().query(ALL_THREADS_URI, null, null, null,
                    "date DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    Conversation.from(appContext, cursor);
                }
            } catch (RuntimeException e) {
                CspLog.e(TAG, "preload conversations failed: " + e.getMessage());
            }
        }, TAG).start();
    }
}
