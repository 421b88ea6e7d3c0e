package com.android.mms.util;

/**
 * Told when an item of the message list could not be loaded or laid out.
 */
public interface MessageLoadCallback<T> {
    void onError(T item, Throwable e);
}
