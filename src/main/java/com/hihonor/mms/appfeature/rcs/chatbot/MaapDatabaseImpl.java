/*
 * Serves the ChatbotFeature interface by forwarding each call to the ChatbotDatabase or
 * SpecificChatbotsDatabase instance, with no checks or caching of its own. Chatbot details,
 * favourites, do-not-disturb, share counts and recent use come from ChatbotDatabase; the critical
 * and network-blacklisted lists come from SpecificChatbotsDatabase.
 */
package com.hihonor.mms.appfeature.rcs.chatbot;

import app.rcs.api.ChatbotFeature;

import com.hihonor.mms.appfeature.rcs.chatbot.db.ChatbotDatabase;
import com.hihonor.mms.appfeature.rcs.chatbot.db.SpecificChatbotsDatabase;

import chatbot.ChatbotInfo;

import java.util.List;
import java.util.Optional;

/**
 * Interface define to interact with the database data out of the MaaP module.
 */
public class MaapDatabaseImpl implements ChatbotFeature {
    @Override
    public ChatbotInfo getChatbotFromServiceId(String serviceId) {
        // The Optional is unwrapped, so callers get null when the service id has no stored bot.
        Optional<ChatbotInfo> info = ChatbotDatabase.getInstance().getChatbotFromServiceId(serviceId);
        return info.orElse(null);
    }

    public boolean getChatbotIsFavorite(String serviceId) {
        return ChatbotDatabase.getInstance().getChatbotIsFavorite(serviceId);
    }

    @Override
    public List<ChatbotInfo> getChatbotListRecentUsed(int count) {
        return ChatbotDatabase.getInstance().getRecentUseChatbotList(count);
    }

    @Override
    public int getChatbotShareValues(String serviceId) {
        return ChatbotDatabase.getInstance().getChatbotShareValues(serviceId);
    }

    /**
     * Returns the critical list stored by RequestSpecificChatbotsTask.
     */
    public List<String> getCriticalChatbotList() {
        return SpecificChatbotsDatabase.getInstance().getCriticalChatbotList();
    }

    @Override
    public List<ChatbotInfo> getLocalFavoriteChatbotList(String search) {
        return ChatbotDatabase.getInstance().getLocalFavoriteChatbotList(search);
    }

    /**
     * Returns the blacklisted list stored by RequestSpecificChatbotsTask.
     */
    public List<String> getNetBlackChatbotList() {
        return SpecificChatbotsDatabase.getInstance().getBlackChatbotlist();
    }

    @Override
    public int hideChatbotMenuByServiceId(String serviceId) {
        // The menu is hidden by writing an empty last-suggestion list for the bot; the database's
        // return value is passed back unchanged.
        return ChatbotDatabase.getInstance().updateLastSuggestionListByServiceId(serviceId, "");
    }

    @Override
    public boolean isCriticalChatbotFromServiceId(String serviceId) {
        return SpecificChatbotsDatabase.getInstance().isCriticalChatbotFromServiceId(serviceId);
    }

    @Override
    public boolean isDisturbByServiceId(String serviceId) {
        return ChatbotDatabase.getInstance().isDisturbByServiceId(serviceId);
    }

    @Override
    public boolean isNetBlackChatbotFromServiceId(String serviceId) {
        return SpecificChatbotsDatabase.getInstance().isNetBlackChatbotFromServiceId(serviceId);
    }

    @Override
    public int removeChatbotFromFavorite(String serviceId) {
        return ChatbotDatabase.getInstance().removeChatbotFromFavorite(serviceId);
    }

    @Override
    public int setChatbotDisturb(String serviceId, boolean isDisturb) {
        return ChatbotDatabase.getInstance().setChatbotDisturb(serviceId, isDisturb);
    }

    @Override
    public int setChatbotFavorite(String serviceId) {
        return ChatbotDatabase.getInstance().setChatbotFavorite(serviceId);
    }

    @Override
    public int updateChatbotRecentUseTime(String serviceId, long time) {
        // Stores the given time as the bot's recent-use time, which the recent-used list query
        // reads.
        return ChatbotDatabase.getInstance().setChatbotRecentUseTime(serviceId, time);
    }

    @Override
    public int updateChatbotShareValues(String serviceId, int shareStatus, boolean isIncrement) {
        // The database decides from isIncrement how shareStatus is applied.
        return ChatbotDatabase.getInstance().updateChatbotShareValues(serviceId, shareStatus,
                isIncrement);
    }
}
