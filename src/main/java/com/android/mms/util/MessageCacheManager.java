package com.android.mms.util;

import com.android.mms.data.Conversation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the conversation list which conversations changed, so that it updates their rows; changes
 * made in a batch are told together when the batch ends.
 */
public class MessageCacheManager {
    private static final MessageCacheManager INSTANCE = new MessageCacheManager();

    private final Map<Long, Boolean> pending = new LinkedHashMap<>();
    private boolean inBatch;
    private MessageUpdateListener listener;

    /**
     * Told that a conversation changed, and whether it now holds a draft.
     */
    public interface MessageUpdateListener {
        void notifyMessageUpdate(long threadId, boolean hasDraft);
    }

    public static MessageCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(MessageUpdateListener listener) {
        this.listener = listener;
    }

    public synchronized MessageUpdateListener getListener() {
        return listener;
    }

    /** While in a batch, changes are held; ending it tells them all. */
    public void setInBatch(boolean inBatch) {
        synchronized (this) {
            this.inBatch = inBatch;
        }
        if (!inBatch) {
            flush();
        }
    }

    /** The conversations changed: their kept copies are read again. */
    public void updateCache(Collection<Long> threadIds, boolean hasDraft) {
        synchronized (this) {
            for (Long threadId : threadIds) {
                Conversation.removeFromCache(Math.abs(threadId));
                pending.put(Math.abs(threadId), hasDraft);
            }
        }
        flush();
    }

    /** The conversations went away. */
    public void removeThreads(Collection<Long> threadIds, boolean hasDraft) {
        updateCache(threadIds, hasDraft);
    }

    /** Every conversation may have changed, as after deleting them all. */
    public void clearCache() {
        synchronized (this) {
            pending.clear();
        }
        Conversation.clearCache();
    }

    private void flush() {
        Map<Long, Boolean> toTell;
        MessageUpdateListener target;
        synchronized (this) {
            if (inBatch || listener == null) {
                return;
            }
            toTell = new LinkedHashMap<>(pending);
            pending.clear();
            target = listener;
        }
        for (Map.Entry<Long, Boolean> entry : toTell.entrySet()) {
            target.notifyMessageUpdate(entry.getKey(), entry.getValue());
        }
    }
}
