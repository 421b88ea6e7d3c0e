package cache;

import android.util.LruCache;

/**
 * Objects the app keeps in memory by key, the least used dropped first; all of them go when the
 * system asks for memory.
 */
public class MemoryCache extends LruCache<String, Object> {
    private static final int MAX_ENTRIES = 64;

    public MemoryCache() {
        super(MAX_ENTRIES);
    }

    public void clear() {
        evictAll();
    }
}
