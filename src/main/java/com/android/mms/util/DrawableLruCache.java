package com.android.mms.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * The recent drawables, by key such as their resource; a drawable is handed out as a copy of its
 * own, so that changing it leaves the kept one as it is.
 */
public class DrawableLruCache<K, V extends Drawable> extends LruCache<K, V> {
    public DrawableLruCache(int maxSize) {
        super(maxSize);
    }

    /** A copy of the kept drawable, or null when none is kept. */
    public Drawable getDrawable(Context context, K key) {
        V kept = get(key);
        if (kept == null || kept.getConstantState() == null) {
            return kept;
        }
        return kept.getConstantState().newDrawable(context.getResources()).mutate();
    }

    public void putDrawable(K key, V drawable) {
        if (key != null && drawable != null) {
            put(key, drawable);
        }
    }

    public void clear() {
        evictAll();
    }
}
