/*
 * Keeps an in-memory cache of conversation summaries for message threads, split into two tables
 * chosen by a 0-or-1 value stored in the priority bits and read from column 3 of the conversation
 * query. Rows come from a content-provider query that uses the RCS URI when isRcsAvailable() holds
 * and the plain conversations URI otherwise. fillFromCursor copies a row into a new or already
 * cached instance. refreshThread reloads or adds one thread, while cacheAllThreads walks every
 * thread for the current sub id and then trims entries that were not returned. Scalar fields sit
 * under a per-instance data lock, and read, pinned, muted, locked, priority, type, status and
 * unread count are packed into one int under a separate flags lock.
 */
package com.android.mms.data;

import localsearch.QueryUtils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.LongSparseArray;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.hihonor.cspcommon.CspLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.rcs3.FeatureFlags;
import rcs.group.ConversationQueryService;

public class CachedConversation {
    public static final Uri AFW_CONVERSATIONS_URI = Uri.parse("content://mms-sms/afw_conversations");
    /**
     * Guards both cache tables and isCachingAll; being static, it is shared by every instance and
     * by the nested cache.
     */
    private static final Object CACHE_LOCK = new Object();
    /**
     * Set while a cacheAllThreads pass runs, so a second concurrent call returns at once instead
     * of starting another full query.
     */
    private static boolean isCachingAll = false;
    public static final Uri RCS_CONVERSATIONS_URI = Uri.parse("content://rcsim/afw_query_rcs_conversation");
    private int attachmentCount;
    /**
     * Guards threadId, date, messageCount, snippet and attachmentCount; fillFromCursor holds it
     * while the flag setters take flagsLock, so flagsLock is always taken second there.
     */
    private Object dataLock;
    private long date;
    /**
     * Bit layout: 8 read, 16 pinned, 32 muted, 128 locked, bits 8-9 priority, 10-12 message type,
     * 13-16 status, 17-28 unread count.
     */
    private int flags;
    private final Object flagsLock;
    private int messageCount;
    private String snippet;
    private int subId;
    private long threadId;

    /**
     * Singleton pair of tables keyed by thread id; a sub value of 0 selects subZeroCache and any
     * other value selects subOneCache.
     */
    public static class ConversationCache {
        private static final ConversationCache INSTANCE = new ConversationCache();
        private final LongSparseArray<CachedConversation> subOneCache = new LongSparseArray();
        private final LongSparseArray<CachedConversation> subZeroCache = new LongSparseArray();

        public static CachedConversation getCached(long threadID, int sub) {
            CachedConversation cachedConversation;
            synchronized (CachedConversation.CACHE_LOCK) {
                if (sub == 0) {
                    cachedConversation = INSTANCE.subZeroCache.get(threadID);
                } else {
                    cachedConversation = INSTANCE.subOneCache.get(threadID);
                }
            }
            return cachedConversation;
        }

        /**
         * Removes every entry of the chosen table whose thread id is not in threads, so an empty
         * set clears the table.
         */
        static void trimCache(Set<Long> threads, int sub) {
            synchronized (CachedConversation.CACHE_LOCK) {
                LongSparseArray<CachedConversation> cache;
                if (sub == 0) {
                    cache = INSTANCE.subZeroCache;
                } else {
                    cache = INSTANCE.subOneCache;
                }
                Set<Long> threadsInCache = new HashSet(cache.size());
                int len = cache.size();
                for (int i = 0; i < len; i++) {
                    threadsInCache.add(cache.keyAt(i));
                }
                // The keys are copied out first so that entries are not removed while the index
                // walk over the sparse array is still running.
                threadsInCache.removeAll(threads);
                if (threadsInCache.size() == 0) {
                    return;
                }
                Iterator<Long> iterator = threadsInCache.iterator();
                if (sub == 0) {
                    while (iterator.hasNext()) {
                        INSTANCE.subZeroCache.remove(iterator.next());
                    }
                } else {
                    while (iterator.hasNext()) {
                        INSTANCE.subOneCache.remove(iterator.next());
                    }
                }
            }
        }

        /**
         * Inserts by priority: 0 and 1 each choose a table, and any other value is only logged,
         * not stored. A thread id that is already present throws IllegalStateException, which
         * callers catch and then fall back to replaceCached.
         */
        private static void putCached(CachedConversation conv) {
            synchronized (CachedConversation.CACHE_LOCK) {
                if (conv.getPriority() == 0) {
                    if (INSTANCE.subZeroCache.indexOfKey(conv.getThreadId()) >= 0) {
                        throw new IllegalStateException("cache already contains threadId: " + conv.getThreadId());
                    }
                    INSTANCE.subZeroCache.put(conv.getThreadId(), conv);
                } else if (conv.getPriority() == 1) {
                    if (INSTANCE.subOneCache.indexOfKey(conv.getThreadId()) >= 0) {
                        throw new IllegalStateException("cache already contains threadId: " + conv.getThreadId());
                    }
                    INSTANCE.subOneCache.put(conv.getThreadId(), conv);
                } else {
                    CspLog.i("Mms_afw_conv", "subId is unkown");
                }
            }
        }

        /**
         * Overwrites an existing entry and returns true, or returns false when the id is absent;
         * unlike putCached, every priority other than 0 goes to subOneCache.
         */
        static boolean replaceCached(CachedConversation conv) {
            synchronized (CachedConversation.CACHE_LOCK) {
                if (conv.getPriority() == 0) {
                    if (INSTANCE.subZeroCache.indexOfKey(conv.getThreadId()) < 0) {
                        return false;
                    }
                    INSTANCE.subZeroCache.put(conv.getThreadId(), conv);
                    return true;
                }
                if (INSTANCE.subOneCache.indexOfKey(conv.getThreadId()) < 0) {
                    return false;
                }
                INSTANCE.subOneCache.put(conv.getThreadId(), conv);
                return true;
            }
        }
    }

    private void setFlag(boolean enabled, int bit) {
        synchronized (this.flagsLock) {
            if (enabled) {
                this.flags |= bit;
            } else {
                this.flags &= ~bit;
            }
        }
    }

    // Stores value, clamped to width bits, at the given bit offset of flags.
    private void setBits(int value, int shift, int width) {
        synchronized (this.flagsLock) {
            int mask = ((1 << width) - 1) << shift;
            if (value < 0) {
                value = 0;
            } else if (value > (1 << width) - 1) {
                value = (1 << width) - 1;
            }
            // mask ^ -1 equals ~mask, so the old field is cleared before the new value is ORed in.
            // Example: setMessageType(9) with width 3 clamps 9 to 7, the mask is 7<<10 = 7168, and
            // bits 10-12 all become 1.
            this.flags = (this.flags & (mask ^ -1)) | ((value << shift) & mask);
        }
    }

    public void setLocked(boolean newState) {
        setFlag(newState, 128);
    }

    public void setMessageStatus(int status) {
        setBits(status, 13, 4);
    }

    public void setMessageType(int type) {
        setBits(type, 10, 3);
    }

    public void setPriority(int priority) {
        setBits(priority, 8, 2);
    }

    public void setUnreadCount(int unreadCount) {
        // Twelve bits hold 0 to 4095, so a count of 5000 is stored as 4095 and a negative count as
        // 0.
        setBits(unreadCount, 17, 12);
    }

    /**
     * Ids of 0 or below are ignored. A cached entry for the current sub id is refilled in place
     * from the first matching row; otherwise a new instance is loaded and put into the cache.
     */
    public static void refreshThread(long threadId) {
        if (threadId > 0) {
            CachedConversation cached = ConversationCache.getCached(threadId, MmsConfig.getCurrentSubId());
            if (cached != null) {
                Cursor c = null;
                try {
                    Uri uri;
                    if (isRcsAvailable()) {
                        uri = RCS_CONVERSATIONS_URI;
                        // Matches the id against either thread column and skips rows that have no
                        // messages, no attachment and an empty snippet.
                        c = QueryUtils.query(MmsApp.getApplication(), uri, null, "(thread_id=" + Long.toString(threadId) + " or rcs_thread_id=" + Long.toString(threadId) + ") and " + "sub_id" + "=" + MmsConfig.getCurrentSubId() + " and (message_count>0 or has_attachment>0 or snippet!='')", null, null);
                    } else {
                        uri = AFW_CONVERSATIONS_URI;
                        c = QueryUtils.query(MmsApp.getApplication(), uri, null, "thread_id=" + Long.toString(threadId) + " and " + "sub_id" + "=" + MmsConfig.getCurrentSubId(), null, null);
                    }
                    if (c != null && c.moveToFirst()) {
                        fillFromCursor(cached, c);
                    }
                    // Returns here whether or not a row was found, so an existing entry is never
                    // swapped for a fresh instance; finally still closes the cursor.
                    return;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            CachedConversation cc = new CachedConversation(threadId);
            // A zero id marks a failed load in the constructor, so nothing is cached.
            if (cc.getThreadId() == 0) {
                return;
            }
            try {
                synchronized (CACHE_LOCK) {
                    ConversationCache.putCached(cc);
                }
            } catch (IllegalStateException e) {
                // A duplicate means an entry with the loaded id already sits in the table its
                // priority selects; the new instance then overwrites it.
                CspLog.e("Mms_afw_conv", "Tried to add duplicate Conversation to Cache for threadId: " + threadId);
                if (!ConversationCache.replaceCached(cc)) {
                    CspLog.e("Mms_afw_conv", "update cache.replace failed");
                }
            }
        }
    }

    /**
     * Returns at once if another pass is running. Each row either refreshes its cached entry in
     * place or adds a new one, and afterwards both tables are trimmed to the ids seen.
     */
    public static void cacheAllThreads(Context context) {
        synchronized (CACHE_LOCK) {
            if (isCachingAll) {
                return;
            }
            isCachingAll = true;
        }
        Set<Long> threadSet = new HashSet();
        Cursor c = null;
        if (isRcsAvailable()) {
            c = QueryUtils.query(MmsApp.getApplication(), RCS_CONVERSATIONS_URI, null, "(thread_id > 0 or rcs_thread_id > 0) and sub_id=" + MmsConfig.getCurrentSubId(), null, "date DESC");
        } else {
            c = QueryUtils.query(context, AFW_CONVERSATIONS_URI, null, "thread_id > 0 and sub_id=" + MmsConfig.getCurrentSubId(), null, "date DESC");
        }
        if (c == null) {
            synchronized (CACHE_LOCK) {
                isCachingAll = false;
            }
            return;
        }
        try {
            // Rewinds to before the first row so that moveToNext visits row 0.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                long threadId = c.getLong(1);
                // Column 1 can be 0 for a row selected only by the other id, so column 2 is used
                // instead; fillFromCursor applies the same fallback, so the cache key matches
                // getThreadId().
                if (threadId == 0) {
                    threadId = c.getLong(2);
                }
                // Column 3 is the sub value for this lookup and the priority in fillFromCursor, so
                // for values 0 and 1 the table searched is the one putCached fills.
                int subId = c.getInt(3);
                threadSet.add(threadId);
                CachedConversation cached;
                synchronized (CACHE_LOCK) {
                    cached = ConversationCache.getCached(threadId, subId);
                }
                if (cached == null) {
                    CachedConversation cc = new CachedConversation(c);
                    try {
                        synchronized (CACHE_LOCK) {
                            ConversationCache.putCached(cc);
                        }
                    } catch (IllegalStateException e) {
                        CspLog.e("Mms_afw_conv", "Tried to add duplicate Conversation to Cache for threadId: " + threadId);
                        replaceInCache(cc);
                    }
                } else {
                    fillFromCursor(cached, c);
                }
            }
        } catch (IllegalStateException ex) {
            // An IllegalStateException ends the pass early; finally still closes the cursor and
            // clears isCachingAll, and trimming then runs with the ids gathered so far.
            CspLog.e("Mms_afw_conv", "cacheAllThreads() IllegalStateException " + ex);
        } finally {
            c.close();
            synchronized (CACHE_LOCK) {
                isCachingAll = false;
            }
        }
        // The same id set trims both tables.
        ConversationCache.trimCache(threadSet, 0);
        ConversationCache.trimCache(threadSet, 1);
    }

    /**
     * Copies one row into conv by column position, except message_count, which is looked up by
     * name. The data lock is held for the whole copy, so getters that take it never see a partly
     * copied set of scalar fields.
     */
    private static void fillFromCursor(CachedConversation conv, Cursor c) {
        synchronized (conv.getLock()) {
            conv.threadId = c.getLong(1);
            if (conv.threadId == 0) {
                conv.threadId = c.getLong(2);
            }
            conv.setPriority((int) c.getLong(3));
            conv.date = c.getLong(4);
            conv.messageCount = c.getInt(c.getColumnIndex("message_count"));
            conv.snippet = c.getString(5);
            conv.subId = c.getInt(10);
            // The read flag is set when column 6 is 0.
            conv.setRead(c.getInt(6) == 0);
            conv.setPinned(c.getInt(7) != 0);
            conv.setLocked(c.getInt(7) != 0);
            conv.setMuted(c.getInt(8) != 0);
            conv.setUnreadCount(c.getInt(9));
            conv.setMessageType(c.getInt(12));
            conv.setMessageStatus(c.getInt(13));
            conv.attachmentCount = c.getInt(16);
        }
    }

    /**
     * Looks only in the table for the current sub id and returns null when the entry is absent.
     */
    public static CachedConversation getCached(long threadId) {
        CachedConversation cached = ConversationCache.getCached(threadId, MmsConfig.getCurrentSubId());
        if (cached != null) {
            return cached;
        }
        return null;
    }

    private CachedConversation(Cursor c) {
        this.flags = 0;
        this.dataLock = new Object();
        this.flagsLock = new Object();
        fillFromCursor(this, c);
    }

    private Context getContext() {
        return MmsApp.getApplication();
    }

    /**
     * Requires both the RCS query service instance and the RCS feature flag; this choice picks the
     * URI and selection for every query here.
     */
    public static boolean isRcsAvailable() {
        return ConversationQueryService.getInstance() != null && FeatureFlags.isRcsEnabled();
    }

    /**
     * Fills this instance from the first row for the thread and current sub id. Returns false when
     * the cursor is null or empty, and closes any cursor it got.
     */
    private boolean loadFromThread(long threadId) {
        Cursor c = null;
        if (isRcsAvailable()) {
            c = QueryUtils.query(getContext(), RCS_CONVERSATIONS_URI, null, "(thread_id=" + Long.toString(threadId) + " or rcs_thread_id=" + Long.toString(threadId) + ") and " + "sub_id" + "=" + MmsConfig.getCurrentSubId() + " and (message_count>0 or has_attachment>0 or snippet!='')", null, null);
        } else {
            c = QueryUtils.query(getContext(), AFW_CONVERSATIONS_URI, null, "thread_id=" + Long.toString(threadId) + " and " + "sub_id" + "=" + MmsConfig.getCurrentSubId(), null, null);
        }
        if (c == null) {
            return false;
        }
        try {
            if (c.moveToFirst()) {
                fillFromCursor(this, c);
                return true;
            }
            return false;
        } finally {
            c.close();
        }
    }

    private static void replaceInCache(CachedConversation cc) {
        if (!ConversationCache.replaceCached(cc)) {
            CspLog.e("Mms_afw_conv", "cacheAllThreads cache.replace failed");
        }
    }

    private CachedConversation(long threadId) {
        this.flags = 0;
        this.dataLock = new Object();
        this.flagsLock = new Object();
        if (!loadFromThread(threadId)) {
            CspLog.e("Mms_afw_conv", "load from thread failed " + threadId);
            // Forcing 0 tells refreshThread not to cache this instance.
            this.threadId = 0;
        }
    }

    public Object getLock() {
        return this.dataLock;
    }

    public long getDate() {
        long j;
        synchronized (getLock()) {
            j = this.date;
        }
        return j;
    }

    /**
     * Read without the data lock, unlike the other scalar getters.
     */
    public int getSubId() {
        return this.subId;
    }

    public int getMessageCount() {
        int i;
        synchronized (getLock()) {
            i = this.messageCount;
        }
        return i;
    }

    public int getMessageStatus() {
        int i;
        synchronized (this.flagsLock) {
            // 122880 is 15<<13, the 4-bit status field.
            i = (this.flags & 122880) >> 13;
        }
        return i;
    }

    public int getMessageType() {
        int i;
        synchronized (this.flagsLock) {
            i = (this.flags & 7168) >> 10;
        }
        return i;
    }

    public String getSnippet() {
        String snippetText;
        synchronized (getLock()) {
            snippetText = this.snippet;
        }
        return snippetText;
    }

    public int getAttachmentCount() {
        int i;
        synchronized (getLock()) {
            i = this.attachmentCount;
        }
        return i;
    }

    public int getPriority() {
        int i;
        synchronized (this.flagsLock) {
            // 768 is 3<<8, the 2-bit priority field.
            i = (this.flags & 768) >> 8;
        }
        return i;
    }

    public long getThreadId() {
        long j;
        synchronized (getLock()) {
            j = this.threadId;
        }
        return j;
    }

    public int getUnreadCount() {
        int i;
        synchronized (this.flagsLock) {
            // 536739840 is 4095<<17, the 12-bit unread field.
            i = (this.flags & 536739840) >> 17;
        }
        return i;
    }

    public boolean isMuted() {
        boolean muted;
        synchronized (this.flagsLock) {
            muted = (this.flags & 32) != 0;
        }
        return muted;
    }

    public boolean isPinned() {
        boolean pinned;
        synchronized (this.flagsLock) {
            pinned = (this.flags & 16) != 0;
        }
        return pinned;
    }

    public boolean isRead() {
        boolean read;
        synchronized (this.flagsLock) {
            read = (this.flags & 8) != 0;
        }
        return read;
    }

    public boolean isLocked() {
        boolean locked;
        synchronized (this.flagsLock) {
            locked = (this.flags & 128) != 0;
        }
        return locked;
    }

    public void setMuted(boolean muted) {
        setFlag(muted, 32);
    }

    public void setPinned(boolean pinned) {
        setFlag(pinned, 16);
    }

    public void setRead(boolean read) {
        setFlag(read, 8);
    }
}
