/*
 * Exposes per-chatbot queries and updates keyed by a String service id, plus ChatbotInfo lists
 * selected by a source type or by an int count. Update methods return an int rather than void, so
 * callers get an outcome value, though no constants for it are declared in this interface.
 */
package app.rcs.api;

import chatbot.ChatbotInfo;

import com.hihonor.featurelayer.IFeature;

import java.util.List;

public interface ChatbotFeature extends IFeature {
    ChatbotInfo getChatbotFromServiceId(String serviceId);

    int setChatbotFavorite(String serviceId);

    int hideChatbotMenuByServiceId(String serviceId);

    boolean isNetBlackChatbotFromServiceId(String serviceId);

    List<ChatbotInfo> getLocalFavoriteChatbotList(String sourceType);

    int setChatbotDisturb(String serviceId, boolean disturb);

    boolean isDisturbByServiceId(String serviceId);

    int removeChatbotFromFavorite(String serviceId);

    List<ChatbotInfo> getChatbotListRecentUsed(int menuCount);

    int updateChatbotRecentUseTime(String serviceId, long recentUseTime);

    /**
     * The boolean picks how the int is applied to the stored share value; getChatbotShareValues
     * reads a value for the same service id.
     */
    int updateChatbotShareValues(String serviceId, int shareValues, boolean increaseAmount);

    boolean isCriticalChatbotFromServiceId(String serviceId);

    int getChatbotShareValues(String serviceId);
}
