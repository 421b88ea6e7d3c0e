package com.hihonor.feature;

import app.rcs.api.ChatbotFeature;
import chatbot.ChatbotInfo;
import com.hihonor.featurelayer.IFeature;
import java.util.List;

/**
 * Fallback used when the RCS feature cannot be loaded: without the RCS service nothing is done, and every question is answered no (false, 0, null or empty).
 */
public class MaapDatabaseProtector implements ChatbotFeature {
    @Override
    public ChatbotInfo getChatbotFromServiceId(String serviceId) {
        return null;
    }

    @Override
    public int setChatbotFavorite(String serviceId) {
        return 0;
    }

    @Override
    public int hideChatbotMenuByServiceId(String serviceId) {
        return 0;
    }

    @Override
    public boolean isNetBlackChatbotFromServiceId(String serviceId) {
        return false;
    }

    @Override
    public List<ChatbotInfo> getLocalFavoriteChatbotList(String sourceType) {
        return null;
    }

    @Override
    public int setChatbotDisturb(String serviceId, boolean disturb) {
        return 0;
    }

    @Override
    public boolean isDisturbByServiceId(String serviceId) {
        return false;
    }

    @Override
    public int removeChatbotFromFavorite(String serviceId) {
        return 0;
    }

    @Override
    public List<ChatbotInfo> getChatbotListRecentUsed(int menuCount) {
        return null;
    }

    @Override
    public int updateChatbotRecentUseTime(String serviceId, long recentUseTime) {
        return 0;
    }

    @Override
    public int updateChatbotShareValues(String serviceId, int shareValues, boolean increaseAmount) {
        return 0;
    }

    @Override
    public boolean isCriticalChatbotFromServiceId(String serviceId) {
        return false;
    }

    @Override
    public int getChatbotShareValues(String serviceId) {
        return 0;
    }
}
