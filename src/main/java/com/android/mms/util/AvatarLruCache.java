package com.android.mms.util;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * The recent contact avatars, by contact.
 */
public class AvatarLruCache extends LruCache<Long, Drawable> {
    public AvatarLruCache(int maxSize) {
        super(maxSize);
    }
}
