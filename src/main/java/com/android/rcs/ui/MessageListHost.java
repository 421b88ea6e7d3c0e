package com.android.rcs.ui;

/**
 * What a message list hands its special items (chatbot cards) to tell it about their size.
 */
public final class MessageListHost {
    private MessageListHost() {
    }

    /**
     * Told when an item's content is shown or hidden (a View visibility), so the list lays out
     * again.
     */
    public interface ItemCallback {
        void onSizeChanged(int visibility);
    }
}
