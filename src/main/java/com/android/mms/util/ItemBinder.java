package com.android.mms.util;

import android.net.Uri;

/**
 * The pending result of a background load, handed to whoever asked for it so that a recycled view
 * can let go of it.
 */
public interface ItemBinder {
    boolean isDone();

    void setDone(boolean isDone);

    /** The same as setDone, under the name the message items call. */
    default void setIsDone(boolean isDone) {
        setDone(isDone);
    }

    /**
     * Drops the caller's interest in the load and the cached result kept under the key.
     */
    void unbind(Uri recyclerKey);
}
