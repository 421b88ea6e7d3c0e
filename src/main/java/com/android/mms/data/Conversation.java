package com.android.mms.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.ui.satellitemessage.SatelliteUris;
import com.hihonor.cspcommon.CspLog;

import app.message.MessageUris;
import app.recycle.data.ConversationManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A conversation: a thread of the telephony provider and its parties. Conversations are kept per
 * thread once loaded.
 */
public class Conversation {
    private static final String TAG = "Mms_conv";
    public static final Uri URI_CONVERSATIONS_DELETE_ONCE_FOR_ALL = Telephony.MmsSms.CONTENT_CONVERSATIONS_URI;
    private static final Uri ALL_THREADS_URI =
            Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
    private static final Uri RECYCLE_THREADS_URI = MessageUris.recycleMessagesUri;
    private static final Pattern HW_SENDER = Pattern.compile("^\\s*[【\\[]([^】\\]]{1,30})[】\\]]");
    private static final Pattern HW_SENDER_PREFIX = Pattern.compile("^\\s*([^:：\\s]{1,20})\\s*[:：]");

    /** The conversation kept per thread, looked up without loading. */
    public static final Cache queryHandler = new Cache();

    private static final Map<Long, String> HW_SENDER_NAMES = new HashMap<>();
    private static final Set<Long> RECYCLE_CONVS = new HashSet<>();
    private static volatile boolean sHasUnreadMsg;
    private static volatile boolean sIsBeiDouMessage;
    private static Context sQueryContext;

    final Context mContext;
    long mThreadId;
    Recipients mRecipients = new Recipients();
    private long date;
    private int messageCount;
    private int unreadCount = -1;
    private String snippet;
    private boolean hasError;
    private boolean hasAttachment;
    private boolean hasDraft;
    private boolean isSatellite;
    private int numberType;
    private boolean pinned;
    /** The subscription the conversation sends with, -1 when none is chosen. */
    private int subId = -1;
    private final HwCustConversation hwCust = new HwCustConversation();

    /**
     * The conversations kept per thread.
     */
    public static class Cache {
        private static final Map<Long, Conversation> CONVERSATIONS = new HashMap<>();

        public static Conversation get(long threadId) {
            synchronized (CONVERSATIONS) {
                return CONVERSATIONS.get(threadId);
            }
        }

        /**
         * The kept conversation of the thread; the flags tell where the caller found the thread
         * (favorites, an RCS group, a chat of one) and do not change the lookup.
         */
        public static Conversation lookup(long threadId, boolean isFavorites, boolean isRcsGroup, boolean isAloneChat) {
            return get(threadId);
        }

        static void put(Conversation conversation) {
            synchronized (CONVERSATIONS) {
                CONVERSATIONS.put(conversation.mThreadId, conversation);
            }
        }

        static void remove(long threadId) {
            synchronized (CONVERSATIONS) {
                CONVERSATIONS.remove(threadId);
            }
        }

        static void clear() {
            synchronized (CONVERSATIONS) {
                CONVERSATIONS.clear();
            }
        }

        public Conversation findConversation(long threadId) {
            return get(threadId);
        }
    }

    /**
     * Runs the deletes and queries of conversations; when the delete of its token completes, the
     * kept conversations are dropped so that they are read again.
     */
    public static class ConversationQueryHandler extends AsyncQueryHandler {
        private int deleteToken;

        public ConversationQueryHandler(ContentResolver cr) {
            super(cr);
        }

        public void setDeleteToken(int token) {
            deleteToken = token;
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            if (token == deleteToken) {
                Cache.clear();
                CspLog.i(TAG, "onDeleteComplete: " + result + " deleted");
            }
        }
    }

    private Conversation(Context context, long threadId) {
        mContext = context;
        mThreadId = threadId;
    }

    private static Context appContext(Context context) {
        if (context != null) {
            return context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return sQueryContext != null ? sQueryContext : MmsApp.getApplication();
    }

    public static void setContextForQuery(Context context) {
        sQueryContext = context;
    }

    /**
     * The conversation of the thread: the kept one, else one read from the provider when allowed,
     * else an empty one for the thread.
     */
    public static Conversation get(Context context, long threadId, boolean allowQuery) {
        Conversation conv = Cache.get(threadId);
        if (conv != null) {
            return conv;
        }
        conv = new Conversation(appContext(context), threadId);
        if (threadId > 0 && allowQuery) {
            conv.load();
            Cache.put(conv);
        }
        return conv;
    }

    /**
     * As get, read again from the provider when refresh even if it is kept.
     */
    public static Conversation get(Context context, long threadId, boolean allowQuery, boolean refresh) {
        if (refresh) {
            Cache.remove(threadId);
        }
        return get(context, threadId, allowQuery);
    }

    /** As get; the group id handed along names the thread's RCS group. */
    public static Conversation get(Context context, long threadId, boolean allowQuery,
            HwCustConversation.ParamWrapper param) {
        Conversation conv = get(context, threadId, allowQuery);
        if (param != null && param.getGroupId() != null) {
            conv.hwCust.setGroupId(param.getGroupId());
        }
        return conv;
    }

    /**
     * The conversation with the parties; its thread is made when allowQuery and there is none.
     */
    public static Conversation get(Context context, Recipients recipients, boolean allowQuery) {
        if (recipients == null || recipients.isEmpty()) {
            return new Conversation(appContext(context), 0);
        }
        if (!allowQuery) {
            synchronized (Cache.CONVERSATIONS) {
                for (Conversation conv : Cache.CONVERSATIONS.values()) {
                    if (sameParties(conv.mRecipients, recipients)) {
                        return conv;
                    }
                }
            }
            Conversation conv = new Conversation(appContext(context), 0);
            conv.mRecipients = recipients;
            return conv;
        }
        long threadId = getOrCreateThreadId(context, recipients);
        Conversation conv = get(context, threadId, true);
        if (conv.mRecipients.isEmpty()) {
            conv.mRecipients = recipients;
        }
        return conv;
    }

    private static boolean sameParties(Recipients a, Recipients b) {
        if (a.size() != b.size()) {
            return false;
        }
        Set<String> numbers = new HashSet<>();
        for (Contact contact : a) {
            numbers.add(contact.getNumber());
        }
        for (Contact contact : b) {
            if (!numbers.contains(contact.getNumber())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The conversation of the cursor's row, a row of the conversation list; it replaces the kept one.
     */
    public static Conversation from(Context context, Cursor cursor) {
        int idIndex = cursor.getColumnIndex(Telephony.Threads._ID);
        if (idIndex < 0) {
            idIndex = cursor.getColumnIndex("thread_id");
        }
        long threadId = idIndex >= 0 ? cursor.getLong(idIndex) : 0;
        Conversation conv = new Conversation(appContext(context), threadId);
        conv.fillFromCursor(cursor);
        if (threadId > 0) {
            Cache.put(conv);
        }
        return conv;
    }

    private void load() {
        // A thread the telephony provider does not hold may be one of the recycle bin's.
        for (Uri uri : new Uri[] {ALL_THREADS_URI, MessageUris.THREADS_URI}) {
            try (Cursor cursor = mContext.getContentResolver().query(uri, null,
                    Telephony.Threads._ID + "=" + mThreadId, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    fillFromCursor(cursor);
                    return;
                }
            } catch (RuntimeException e) {
                CspLog.e(TAG, "load: the thread cannot be read", e);
            }
        }
        CspLog.w(TAG, "load: no thread " + mThreadId);
    }

    private static int column(Cursor cursor, String name) {
        return cursor.getColumnIndex(name);
    }

    private void fillFromCursor(Cursor cursor) {
        int index = column(cursor, Telephony.Threads.DATE);
        date = index >= 0 ? cursor.getLong(index) : 0;
        index = column(cursor, Telephony.Threads.MESSAGE_COUNT);
        messageCount = index >= 0 ? cursor.getInt(index) : 0;
        index = column(cursor, Telephony.Threads.SNIPPET);
        snippet = index >= 0 ? cursor.getString(index) : null;
        index = column(cursor, Telephony.Threads.ERROR);
        hasError = index >= 0 && cursor.getInt(index) != 0;
        index = column(cursor, Telephony.Threads.HAS_ATTACHMENT);
        hasAttachment = index >= 0 && cursor.getInt(index) != 0;
        index = column(cursor, "unread_count");
        if (index >= 0) {
            unreadCount = cursor.getInt(index);
        } else {
            index = column(cursor, Telephony.Threads.READ);
            unreadCount = index >= 0 && cursor.getInt(index) == 0 ? -1 : 0;
        }
        index = column(cursor, "number_type");
        numberType = index >= 0 ? cursor.getInt(index) : 0;
        index = column(cursor, "priority");
        pinned = index >= 0 && cursor.getInt(index) != 0;
        index = column(cursor, "satellite");
        isSatellite = index >= 0 && cursor.getInt(index) != 0;
        index = column(cursor, Telephony.Threads.RECIPIENT_IDS);
        if (index >= 0) {
            // A thread of the recycle bin (its rows alone carry has_mention_people) names rows of the
            // bin's own address table.
            mRecipients = column(cursor, "has_mention_people") >= 0 ? recycledRecipients(cursor.getString(index))
                    : Recipients.fromIds(mContext, cursor.getString(index), false);
        }
        hwCust.fillFromCursor(cursor);
    }

    /**
     * The thread of the parties, made when there is none.
     */
    public static long getOrCreateThreadId(Context context, Recipients recipients) {
        Set<String> numbers = new HashSet<>();
        for (Contact contact : recipients) {
            numbers.add(contact.getNumber());
        }
        return Telephony.Threads.getOrCreateThreadId(appContext(context), numbers);
    }

    public static long getOrCreateThreadId(Context context, String address) {
        return Telephony.Threads.getOrCreateThreadId(appContext(context), address);
    }

    public static void removeFromCache(long threadId) {
        Cache.remove(threadId);
    }

    /** Forgets every kept conversation, so that each is read again. */
    public static void clearCache() {
        Cache.clear();
    }

    /** Whether the thread is pinned to the top of the list. */
    public static boolean isPinned(long threadId) {
        Conversation conv = Cache.get(threadId);
        return conv != null && conv.pinned;
    }

    /** Whether the thread is an RCS group chat. */
    public static boolean isGroupConversation(Context context, long threadId) {
        return get(context, threadId, true).isGroupConversation();
    }

    public boolean isGroupConversation() {
        return !TextUtils.isEmpty(hwCust.getGroupId());
    }

    // ---- Deletes and queries ----

    private static String threadSelection(Collection<Long> threadIds) {
        StringBuilder sb = new StringBuilder("thread_id IN (");
        boolean first = true;
        for (Long id : threadIds) {
            if (!first) {
                sb.append(',');
            }
            sb.append(Math.abs(id));
            first = false;
        }
        return sb.append(')').toString();
    }

    /**
     * Asks whether the threads hold locked messages; the cookie handed back is the threads.
     */
    public static void startQueryHaveLockedMessages(AsyncQueryHandler handler, Collection<Long> threadIds, int token) {
        handler.cancelOperation(token);
        String selection = threadIds == null ? null : threadSelection(threadIds);
        handler.startQuery(token, threadIds, Telephony.MmsSms.CONTENT_LOCKED_URI,
                new String[] {"_id"}, selection, null, null);
    }

    public static void startQueryHaveLockedMessages(AsyncQueryHandler handler, long threadId, int token) {
        Set<Long> threads = new HashSet<>();
        threads.add(threadId);
        startQueryHaveLockedMessages(handler, threads, token);
    }

    public static void startQueryHaveSatelliteLockedMessages(AsyncQueryHandler handler, long threadId, int token) {
        startQueryHaveLockedMessages(handler, threadId, token);
    }

    /**
     * Asks whether the ordinary threads hold locked messages before the threads and the special
     * lists (such as the notification messages) are deleted; the cookie is both collections.
     */
    public static void confirmDeleteThreads(AsyncQueryHandler handler, Collection<Long> threadIds,
            Collection<Long> specialIds, int token) {
        Set<Long> all = new HashSet<>(threadIds);
        all.addAll(specialIds);
        handler.cancelOperation(token);
        handler.startQuery(token, all, Telephony.MmsSms.CONTENT_LOCKED_URI, new String[] {"_id"},
                threadIds.isEmpty() ? "0" : threadSelection(threadIds), null, null);
    }

    private static void setDeleteToken(AsyncQueryHandler handler, int token) {
        if (handler instanceof ConversationQueryHandler) {
            ((ConversationQueryHandler) handler).setDeleteToken(token);
        }
    }

    /** Deletes every conversation; locked messages stay unless deleteLocked. */
    public static void startDeleteAll(AsyncQueryHandler handler, int token, boolean deleteLocked) {
        setDeleteToken(handler, token);
        handler.startDelete(token, null, Telephony.Threads.CONTENT_URI, deleteLocked ? null : "locked=0", null);
    }

    /** Deletes the conversations in one request; locked messages stay unless deleteLocked. */
    public static void startDeleteOnceForAll(AsyncQueryHandler handler, int token, boolean deleteLocked,
            Collection<Long> threadIds) {
        setDeleteToken(handler, token);
        String selection = threadSelection(threadIds) + (deleteLocked ? "" : " AND locked=0");
        handler.startDelete(token, threadIds, URI_CONVERSATIONS_DELETE_ONCE_FOR_ALL, selection, null);
        for (Long id : threadIds) {
            Cache.remove(Math.abs(id));
        }
    }

    public static void startDeleteSatelliteConversation(AsyncQueryHandler handler, int token,
            boolean deleteLocked, Collection<Long> threadIds) {
        startDeleteOnceForAll(handler, token, deleteLocked, threadIds);
    }

    // ---- The recycle bin ----

    /** The parties of a thread of the recycle bin, from the space separated ids of its address table. */
    private static Recipients recycledRecipients(String spaceSepIds) {
        Recipients list = new Recipients();
        if (TextUtils.isEmpty(spaceSepIds)) {
            return list;
        }
        Map<String, String> addresses = new HashMap<>();
        try (Cursor cursor = ConversationManager.getInstance().getAddressCursor()) {
            while (cursor != null && cursor.moveToNext()) {
                addresses.put(cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("address")));
            }
        }
        for (String id : spaceSepIds.trim().split("\\s+")) {
            if (!TextUtils.isEmpty(addresses.get(id))) {
                list.add(Contact.get(addresses.get(id), false));
            }
        }
        return list;
    }

    /** Marks the thread as having messages in the recycle bin. */
    public static void addRecycleConv(long threadId) {
        synchronized (RECYCLE_CONVS) {
            RECYCLE_CONVS.add(threadId);
        }
    }


    /** The thread's messages in the recycle bin. */
    public Uri getRecycleUri() {
        return mThreadId > 0 ? ContentUris.withAppendedId(RECYCLE_THREADS_URI, mThreadId) : null;
    }

    public static Uri getRecycleUri(long threadId) {
        return threadId > 0 ? ContentUris.withAppendedId(RECYCLE_THREADS_URI, threadId) : null;
    }

    // ---- The sender of messages relayed by a service number ----

    /**
     * The sender that a relayed message names at its start, as "【name】…" or "name: …"; null
     * when it names none.
     */
    public static String getFromNumberForHw(String messageContent) {
        if (TextUtils.isEmpty(messageContent)) {
            return null;
        }
        Matcher matcher = HW_SENDER.matcher(messageContent);
        if (matcher.find()) {
            return matcher.group(1).trim();
        }
        matcher = HW_SENDER_PREFIX.matcher(messageContent);
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    public static String getFromNumberForHw(long threadId) {
        synchronized (HW_SENDER_NAMES) {
            return HW_SENDER_NAMES.get(threadId);
        }
    }

    public static void updateHwSenderName(long threadId, String messageContent) {
        String sender = getFromNumberForHw(messageContent);
        if (sender != null) {
            synchronized (HW_SENDER_NAMES) {
                HW_SENDER_NAMES.put(threadId, sender);
            }
        }
    }

    public static void clearHwSenderNameCache() {
        synchronized (HW_SENDER_NAMES) {
            HW_SENDER_NAMES.clear();
        }
    }

    public static void clearHwSenderNameCache(long threadId) {
        synchronized (HW_SENDER_NAMES) {
            HW_SENDER_NAMES.remove(threadId);
        }
    }

    /** Reads the thread's latest received message and keeps the sender it names. */
    static void getSendNameFromDB(Context context, long threadId) {
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[] {Telephony.Sms.BODY}, Telephony.Sms.THREAD_ID + "=" + threadId, null,
                Telephony.Sms.DATE + " DESC LIMIT 1")) {
            if (cursor != null && cursor.moveToFirst()) {
                updateHwSenderName(threadId, cursor.getString(0));
            }
        } catch (RuntimeException e) {
            CspLog.w(TAG, "getSendNameFromDB: the messages cannot be read");
        }
    }

    /** Reads the sender again in the background; the listener gets the first party. */
    public void loadSendName(Contact.UpdateListener listener) {
        new Thread(new SendNameLoader(this, mContext, listener), "SendNameLoader").start();
    }

    /** The snippet of the conversation list's row. */
    public static String getSnippetFromCursor(Context context, Cursor cursor) {
        int index = cursor.getColumnIndex(Telephony.Threads.SNIPPET);
        return index >= 0 ? cursor.getString(index) : null;
    }

    // ---- State kept for the screens ----

    public static void sethasUnreadMsg(boolean hasUnreadMsg) {
        sHasUnreadMsg = hasUnreadMsg;
    }


    /** Whether the conversation being opened is one of satellite (BeiDou) messages. */
    public static void setIsBeiDouMessage(boolean isBeiDouMessage) {
        sIsBeiDouMessage = isBeiDouMessage;
    }


    // ---- The conversation ----

    public long getThreadId() {
        return mThreadId;
    }

    /** Forgets the thread, as when its last message is gone. */
    public synchronized void clearThreadId() {
        Cache.remove(mThreadId);
        mThreadId = 0;
    }

    public Uri getUri() {
        return mThreadId > 0 ? ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, mThreadId) : null;
    }

    /** The uri of the thread's messages, RCS ones too. */
    public Uri getUriWhenRcsPropConfigOn() {
        return mThreadId > 0 ? ContentUris.withAppendedId(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, mThreadId) : null;
    }

    public Recipients getRecipients() {
        return mRecipients;
    }

    public HwCustConversation getHwCust() {
        return hwCust;
    }

    public long getDate() {
        return date;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    /** The number of unread messages, counted in the provider when the row did not tell. */
    public int getUnreadMessageCount() {
        if (unreadCount < 0) {
            unreadCount = countUnread();
        }
        return unreadCount;
    }

    private int countUnread() {
        int count = 0;
        Uri[] uris = {Telephony.Sms.CONTENT_URI, Telephony.Mms.CONTENT_URI};
        for (Uri uri : uris) {
            try (Cursor cursor = mContext.getContentResolver().query(uri, new String[] {"_id"},
                    "thread_id=" + mThreadId + " AND read=0", null, null)) {
                count += cursor == null ? 0 : cursor.getCount();
            } catch (RuntimeException e) {
                CspLog.w(TAG, "countUnread: the messages cannot be read");
            }
        }
        return count;
    }

    public boolean hasUnreadMessages() {
        return getUnreadMessageCount() > 0;
    }

    public boolean hasError() {
        return hasError;
    }

    public boolean hasAttachment() {
        return hasAttachment;
    }

    public boolean hasDraft() {
        return hasDraft;
    }

    public void setDraftState(boolean hasDraft) {
        this.hasDraft = hasDraft;
    }

    public int getNumberType() {
        return numberType;
    }

    public boolean isSatelliteMessage() {
        return isSatellite;
    }

    /** The uri of the thread among the satellite (BeiDou) threads, null before it has an id. */
    public Uri getSatelliteThreadsUri() {
        return mThreadId > 0 ? ContentUris.withAppendedId(SatelliteUris.threads, mThreadId) : null;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }
}
