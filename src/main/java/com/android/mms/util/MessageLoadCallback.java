package com.android.mms.util;

/**
 * Told when an item of the message list has been loaded and laid out (e is null), or could not be
 * (e holds the failure). The list items call it under the names onLoaded and onMessageLoaded.
 */
public interface MessageLoadCallback<T> {
    void onError(T item, Throwable e);

    default void onLoaded(T item, Throwable e) {
        onError(item, e);
    }

    default void onMessageLoaded(T item, Throwable e) {
        onError(item, e);
    }
}
