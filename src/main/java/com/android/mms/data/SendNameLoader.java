/*
 * Loads a conversation's sender name on whatever thread runs it, then hands the update back to the
 * main thread. run calls Conversation.getSendNameFromDB with the stored context and thread id,
 * then posts a RecipientUpdateRunnable to the main handler. That runnable calls the listener's
 * onUpdate with the conversation's first recipient.
 */
package com.android.mms.data;

import android.content.Context;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.MainHandler;

class SendNameLoader implements Runnable {
    final Conversation conversation;
    final Context context;
    final Contact.UpdateListener listener;

    class RecipientUpdateRunnable implements Runnable {
        private final SendNameLoader loader;

        RecipientUpdateRunnable(SendNameLoader loader) {
            this.loader = loader;
        }

        @Override
        public void run() {
            CspLog.i("Mms_conv", "notice for honor sender");
            this.loader.listener.onUpdate(this.loader.conversation.mRecipients.get(0));
        }
    }

    SendNameLoader(Conversation conversation, Context context, Contact.UpdateListener listener) {
        this.conversation = conversation;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        Conversation.getSendNameFromDB(this.context, this.conversation.mThreadId);
        // The post comes after the database call, so the listener runs only once the load has
        // finished.
        MainHandler.getHandler().post(new RecipientUpdateRunnable(this));
    }
}
