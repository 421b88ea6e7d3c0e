/*
 * Receives ChatbotListFeature outcomes: one failure method with an int code, and success methods
 * carrying one ChatbotInfo, two lists with start and totalCount ints, or a recommendation list.
 */
package app.rcs.api;

import chatbot.ChatbotInfo;

import java.util.List;

public interface ChatbotRequestCallback {
    void onRequestFailed(int code);

    void onRequestChatbotSucceed(ChatbotInfo chatbotInfo);

    void onRequestChatbotListSucceed(List<ChatbotInfo> favoriteChatbotList, List<ChatbotInfo> recentContactChatbotInfoList, int start, int totalCount);

    void requestAllRecommendChatbotsSucceed(List<ChatbotInfo> recommendChatbotList);
}
