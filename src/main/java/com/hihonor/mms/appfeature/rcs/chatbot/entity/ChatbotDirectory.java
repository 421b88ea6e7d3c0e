/*
 * Gson mapping of one page of a chatbot directory result: the bots array, paging counters and a
 * separate recommendBots array. Gson builds each ChatbotProfile element from the array entries.
 * The accessors neither check nor derive values.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * ChatbotDirectory, used to save ChatBot information
 */
public class ChatbotDirectory {
    /**
     * The int counters default to 0 when their keys are missing, so a 0 here cannot tell an empty
     * page from an absent field.
     */
    @SerializedName("itemsReturned")
    private int mItemsReturned;

    @SerializedName("bots")
    private ChatbotProfile[] mBots;

    @SerializedName("startIndex")
    private int mStartIndex;

    @SerializedName("totalItems")
    private int mTotalItems;

    /**
     * Parsed separately from bots; nothing in this class links the two arrays.
     */
    @SerializedName("recommendBots")
    private ChatbotProfile[] mRecommendBots;

    public ChatbotProfile[] getBots() {
        return mBots;
    }

    public int getItemsReturned() {
        return mItemsReturned;
    }

    public ChatbotProfile[] getRecommendBots() {
        return mRecommendBots;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public int getTotalItems() {
        return mTotalItems;
    }

    public void setBots(ChatbotProfile[] bots) {
        this.mBots = bots;
    }

    public void setItemsReturned(int itemsReturned) {
        this.mItemsReturned = itemsReturned;
    }

    public void setRecommendBots(ChatbotProfile[] recommendBots) {
        this.mRecommendBots = recommendBots;
    }

    public void setStartIndex(int startIndex) {
        this.mStartIndex = startIndex;
    }

    public void setTotalItems(int totalItems) {
        this.mTotalItems = totalItems;
    }
}
