package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * ChatbotProfile, one bot of a chatbot directory answer ("bots" and "recommendBots")
 */
public class ChatbotProfile {
    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("icon")
    private String mIcon;

    @SerializedName("description")
    private String mDescription;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getDescription() {
        return mDescription;
    }
}
