/*
 * Passes chatbot spam reports and replies to the chatbot straight to the RcsServiceCaller
 * instance.
 */
package com.hihonor.mms.appfeature.rcs.chatbot;

import app.rcs2.RcsServiceCaller;

import java.util.List;

/**
 * Sends chatbot reports and responses.
 */
public class MaapMsgSendImpl {
    public void reportChatbot(String serviceId, String reason, String domain) {
        // A null message-id list reports the bot itself; reportChatbotMessage passes specific
        // message ids instead.
        RcsServiceCaller.getInstance().reportChatbotSpam(serviceId, null, reason, domain);
    }

    public void reportChatbotMessage(String serviceId, List<Long> messageIds, String reason, String domain) {
        RcsServiceCaller.getInstance().reportChatbotSpam(serviceId, messageIds, reason, domain);
    }

    public void sendResponseToChatbot(String type, String target, String value, String content,
                                      String suggestions) {
        RcsServiceCaller.getInstance().sendResponseToChatbot(type, target, value, content, suggestions);
    }
}
