package com.android.mms.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The texts of messages with their links (numbers, addresses, web links) found, kept by message
 * so that a list finds them once. The message lists that use it are told when it is emptied.
 */
public class TextSpanLinkingCache {
    private static final int CACHE_SIZE = 200;

    private static TextSpanLinkingCache instance;

    private final LruCache<Long, SpannableStringBuilder> spans = new LruCache<>(CACHE_SIZE);

    private final List<WeakReference<MessageListCursorAdapter>> adapters = new ArrayList<>();

    private final HwCustTextSpanLinkingCache custCache = new HwCustTextSpanLinkingCache();

    private TextSpanLinkingCache() {
    }

    /** The cache of the app; empty without a context. */
    public static synchronized Optional<TextSpanLinkingCache> getInstance(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        if (instance == null) {
            instance = new TextSpanLinkingCache();
        }
        return Optional.of(instance);
    }

    public synchronized void register(MessageListCursorAdapter adapter) {
        adapters.add(new WeakReference<>(adapter));
    }

    public synchronized SpannableStringBuilder get(long key) {
        return spans.get(key);
    }

    public synchronized void put(long key, SpannableStringBuilder text) {
        if (text != null) {
            spans.put(key, text);
        }
    }

    public HwCustTextSpanLinkingCache getCust() {
        return custCache;
    }

    /** Forgets every text, and the lists show theirs again. */
    public void clear() {
        List<MessageListCursorAdapter> live = new ArrayList<>();
        synchronized (this) {
            spans.evictAll();
            for (WeakReference<MessageListCursorAdapter> ref : adapters) {
                MessageListCursorAdapter adapter = ref.get();
                if (adapter != null) {
                    live.add(adapter);
                }
            }
            adapters.removeIf(ref -> ref.get() == null);
        }
        for (MessageListCursorAdapter adapter : live) {
            adapter.notifyDataSetChanged();
        }
    }
}
