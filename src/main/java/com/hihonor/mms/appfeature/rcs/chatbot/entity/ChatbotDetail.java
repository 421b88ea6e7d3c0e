/*
 * Top-level Gson mapping for one chatbot's details. The botinfo key gives a BotInfo with display
 * data and organization details, and bot-verification gives a BotVerification whose nested
 * VerificationInfo carries the verification state. Both fields stay null if their keys are absent.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * ChatBotDetail, including the details about a ChatBot.
 */
public class ChatbotDetail {
    @SerializedName("botinfo")
    private BotInfo mBotInfo;

    @SerializedName("bot-verification")
    private BotVerification mBotVerification;

    public BotInfo getBotInfo() {
        return mBotInfo;
    }

    public BotVerification getBotVerification() {
        return mBotVerification;
    }

    public void setBotInfo(BotInfo mBotInfo) {
        this.mBotInfo = mBotInfo;
    }

    public void setBotVerification(BotVerification mBotVerification) {
        this.mBotVerification = mBotVerification;
    }
}
