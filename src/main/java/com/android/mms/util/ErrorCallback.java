/*
 * Reports a failure with its code and cause, plus a context and view holder.
 */
package com.android.mms.util;

public interface ErrorCallback<T, K> {
    void onError(T context, int code, K viewHolder, Throwable e);
}
