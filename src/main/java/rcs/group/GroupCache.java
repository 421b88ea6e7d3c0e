/*
 * Keeps one process-wide, in-memory cache of group entries keyed by chat id. Android's LruCache
 * drops the least recently used entry once 500 are held. get, put and remove all ignore null keys
 * instead of passing them on, and put also ignores null entries. LruCache synchronises its own
 * methods, so the shared instance can be called from several threads.
 */
package rcs.group;

import android.util.LruCache;

import java.util.HashMap;
import java.util.Optional;

public class GroupCache {
    /**
     * sizeOf is not overridden, so each entry counts as 1 and the limit of 500 is a number of
     * entries.
     */
    private LruCache<String, CacheEntry> mCache;
    /**
     * Built eagerly when the class loads, before any getInstance call.
     */
    private static GroupCache INSTANCE = new GroupCache();
    
    /**
     * Mutable per-group data. Only the members array is copied on the way in and out; the extras
     * map and other objects are shared by reference.
     */
    public static class CacheEntry {
        private String mId;
        private int mVersion;
        private long mTimestamp;
        private String mTitle;
        private String mSubtitle;
        private String[] mMembers;
        private int mFlags;
        private HashMap<String, String> mExtras;
        
        public HashMap<String, String> getExtras() {
            return mExtras;
        }
        public long getTimestamp() {
            return mTimestamp;
        }
        public int getVersion() {
            return mVersion;
        }
        public String getTitle() {
            return mTitle;
        }
        /**
         * Returns a fresh copy so callers cannot alter the cached array, or null if members were
         * never set.
         */
        public String[] getMembers() {
            if (mMembers != null) {
                return mMembers.clone();
            }
            return null;
        }
        public int getFlags() {
            return mFlags;
        }
        public String getId() {
            return mId;
        }
        public void setExtras(HashMap<String, String> extras) {
            this.mExtras = extras;
        }
        public void setSubtitle(String subtitle) {
            this.mSubtitle = subtitle;
        }
        public void setTimestamp(long timestamp) {
            this.mTimestamp = timestamp;
        }
        public void setVersion(int version) {
            this.mVersion = version;
        }
        public void setTitle(String title) {
            this.mTitle = title;
        }
        /**
         * A null argument is ignored and leaves the previous members, so this setter cannot clear
         * them.
         */
        public void setMembers(String[] members) {
            if (members != null) {
                this.mMembers = members.clone();
            }
        }
        public void setFlags(int flags) {
            this.mFlags = flags;
        }
        public void setId(String id) {
            this.mId = id;
        }
    }
    
    private GroupCache() {
        mCache = new LruCache<String, CacheEntry>(500);
    }
    
    /**
     * Perform memory cache lookup.
     * 
     * @param chatId - the key to search
     * @return - the optional entry
     */
    private Optional<CacheEntry> lookup(String chatId) {
        // A null key becomes an empty Optional before LruCache.get, which throws on a null key.
        Optional<CacheEntry> find ;
        if (chatId != null) {
            find = Optional.ofNullable(mCache.get(chatId));
        } else {
            find = Optional.ofNullable(null);
        }
        
        return find;
    }
    
    public static GroupCache getInstance() {
        return INSTANCE;
    }
    
    public void clearAll() {
        mCache.evictAll();
    }
    
    public void remove(String threadId) {
        if (threadId != null) {
            mCache.remove(threadId);
        }
    }
    
    /**
     * Returns null on a miss or a null key. A hit also marks the entry as most recently used.
     */
    public CacheEntry get(String key) {
        return lookup(key).orElse(null);
    }

    /**
     * A null key or entry is dropped silently. An existing key has its entry replaced.
     */
    public void put(String chatId, CacheEntry entry) {
        if (chatId != null && entry != null) {
            mCache.put(chatId, entry);
        }
    }
}
