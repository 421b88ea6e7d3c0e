package com.android.mms.util;

/**
 * Receives the result of a background load on the main thread; exception is null on success.
 */
public interface ItemLoadedCallback<T> {
    void onItemLoaded(T result, Throwable exception);
}
