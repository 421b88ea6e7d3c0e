package com.android.mms.data;

import android.text.TextUtils;

/**
 * Keeps the conversations in step when a party's address gets a new name.
 */
public class ConversationCache {
    /**
     * Puts the renamed contact in place of the party of the same address in the kept conversation
     * of the thread.
     */
    public static void updateCanonicalAddress(long threadId, String address, Contact contact) {
        Conversation conv = Conversation.Cache.get(threadId);
        if (conv == null || contact == null || TextUtils.isEmpty(address)) {
            return;
        }
        Recipients recipients = conv.getRecipients();
        synchronized (recipients) {
            for (int i = 0; i < recipients.size(); i++) {
                if (address.equals(recipients.get(i).getNumber())) {
                    recipients.set(i, contact);
                }
            }
        }
    }
}
