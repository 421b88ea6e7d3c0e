package com.android.rcs.ui;

import chatbot.ChatbotInfo;

import com.android.mms.data.Recipients;

/**
 * The RCS side of a one-to-one compose screen, as its helpers (contact forwarding, chatbot
 * suggestions) see it: the recipients, the chatbot talked to, and the replies to its suggestions.
 */
public interface ComposeHost {
    Recipients getRecipients();

    ChatbotInfo getChatbotInfo();

    void onSuggestionReplySent();

    void sendSuggestedReplyWithSms(String number, String text);
}
