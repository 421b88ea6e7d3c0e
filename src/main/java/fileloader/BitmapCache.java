package fileloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Pictures kept in memory by key (the contact icons of a shared contact card, say), the least
 * recently used going first once the cache holds more than its size in bytes.
 */
public class BitmapCache {
    private static final int DEFAULT_SIZE = 4 * 1024 * 1024;

    private final LruCache<String, Bitmap> cache;

    public BitmapCache() {
        this(DEFAULT_SIZE);
    }

    public BitmapCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(Math.max(1, maxBytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value == null ? 0 : value.getByteCount();
            }
        };
    }

    /** The picture kept for the key; null when there is none. */
    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void remove(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
