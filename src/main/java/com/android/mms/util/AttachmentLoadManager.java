package com.android.mms.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of the loaders that work on a background thread and report on the main thread: the uris
 * being loaded and, per uri, the callbacks waiting for it.
 */
public abstract class AttachmentLoadManager {
    private static final int POOL_SIZE = 2;
    private static final int KEEP_ALIVE_SECONDS = 5;

    protected final Set<Uri> mPendingTaskUris = new HashSet<>();
    /** Per uri, the callbacks waiting for its load; each of one result type. */
    @SuppressWarnings("rawtypes")
    protected final Map<Uri, Set> callbacksMap = new HashMap<>();
    protected final Executor executor;
    protected final Handler mainHandler;

    public AttachmentLoadManager(Context context, Handler mainHandler) {
        this.mainHandler = mainHandler;
        this.executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, getTag());
                    thread.setPriority(Thread.MIN_PRIORITY);
                    return thread;
                });
    }

    @SuppressWarnings("unchecked")
    protected <T> void addCallback(Uri uri, ItemLoadedCallback<T> callback) {
        Set<ItemLoadedCallback<T>> callbacks = callbacksMap.get(uri);
        if (callbacks == null) {
            callbacks = new HashSet<>(4);
            callbacksMap.put(uri, callbacks);
        }
        callbacks.add(callback);
    }

    /**
     * Drops the callback from every uri it waits for; a uri left with none is dropped too.
     */
    protected void removeCallback(ItemLoadedCallback<?> callback) {
        Iterator<Map.Entry<Uri, Set>> it = callbacksMap.entrySet().iterator();
        while (it.hasNext()) {
            Set<?> callbacks = it.next().getValue();
            callbacks.remove(callback);
            if (callbacks.isEmpty()) {
                it.remove();
            }
        }
    }

    protected <T> ArrayList<T> copyCallbacks(Set<T> callbacks) {
        return callbacks == null ? new ArrayList<T>() : new ArrayList<T>(callbacks);
    }

    /** Forgets every waiting callback and pending load. */
    public void clear() {
        callbacksMap.clear();
        mPendingTaskUris.clear();
    }

    public abstract String getTag();
}
