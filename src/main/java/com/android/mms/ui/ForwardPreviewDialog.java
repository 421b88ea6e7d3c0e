package com.android.mms.ui;

import android.content.Intent;

/**
 * The preview of the messages to forward (see {@link ForwardMessageDialogFragment}), with the
 * callback its RCS callers give it.
 */
public class ForwardPreviewDialog extends ForwardMessageDialogFragment {
    /**
     * What the preview tells its caller: the conversation the messages come from, and the intent
     * to forward them with once the user confirmed.
     */
    public abstract static class ForwardCallback extends ForwardMessageDialogFragment.ForwardResultListener {
        /** The conversation the messages come from, as the forwarded text names it. */
        public abstract String getForwardConversationInfo();

        /** The user confirmed: the messages are forwarded with the intent. */
        public abstract void onForwardResult(Intent result);

        @Override
        public void sendForward(Intent intent) {
            onForwardResult(intent);
        }

        @Override
        public String getForwardSource() {
            return getForwardConversationInfo();
        }
    }
}
