/*
 * Provides a size-bounded cache that keeps entries in access order and drops the least recently
 * used one once the size passes maxSize. The constructor picks one backing for the object's life:
 * strong values, or values held through SoftReference so the garbage collector may reclaim them.
 * Every public method checks which map exists and delegates to it, unwrapping soft references on
 * the way out. No method synchronizes.
 */
package com.android.mms.util;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SoftLruCache<K, V> {
    private final SoftLruMap softMap;
    private final LruMap strongMap;

    /**
     * The true flag orders entries by access, so get also refreshes an entry and removeEldestEntry
     * evicts the one used longest ago.
     */
    private class LruMap extends LinkedHashMap<K, V> {
        private final int maxSize;

        LruMap(final int initialCapacity, final int maxSize, final float loadFactor) {
            super(initialCapacity, loadFactor, true);
            this.maxSize = maxSize;
        }

        /**
         * LinkedHashMap calls this after each insertion; with maxSize 2, putting a third key
         * evicts the entry touched longest ago.
         */
        @Override
        protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
            return size() > maxSize;
        }
    }

    private class SoftLruMap extends LinkedHashMap<K, SoftReference<V>> {
        private final int maxSize;

        SoftLruMap(final int initialCapacity, final int maxSize, final float loadFactor) {
            super(initialCapacity, loadFactor, true);
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(final Map.Entry<K, SoftReference<V>> eldest) {
            return size() > maxSize;
        }
    }

    public SoftLruCache(
            final int initialCapacity,
            final int maxSize,
            final float loadFactor,
            final boolean strong) {
        // Exactly one map is non-null, and every other method relies on that to pick its branch.
        if (strong) {
            softMap = null;
            strongMap = new LruMap(initialCapacity, maxSize, loadFactor);
        } else {
            softMap = new SoftLruMap(initialCapacity, maxSize, loadFactor);
            strongMap = null;
        }
    }

    /**
     * Null both for a missing key and for a value the garbage collector already cleared, so
     * callers cannot tell those cases apart.
     */
    private static <V> V unwrap(final SoftReference<V> ref) {
        return ref != null ? ref.get() : null;
    }

    public void clear() {
        if (softMap != null) {
            softMap.clear();
        } else {
            strongMap.clear();
        }
    }

    public V get(final Object key) {
        if (softMap != null) {
            return unwrap(softMap.get(key));
        } else {
            return strongMap.get(key);
        }
    }

    /**
     * Returns a copy, so changing it leaves the cache alone; in soft mode it may list keys whose
     * values are already cleared.
     */
    public Set<K> keySet() {
        final HashSet<K> set = new HashSet<K>(4);
        if (softMap != null) {
            set.addAll(softMap.keySet());
        }
        if (strongMap != null) {
            set.addAll(strongMap.keySet());
        }
        return set;
    }

    public V put(final K key, final V value) {
        if (softMap != null) {
            // The previous value is unwrapped too, so it is null if it was already collected.
            return unwrap(softMap.put(key, new SoftReference<V>(value)));
        } else {
            return strongMap.put(key, value);
        }
    }

    public V remove(final K key) {
        if (softMap != null) {
            return unwrap(softMap.remove(key));
        } else {
            return strongMap.remove(key);
        }
    }
}
