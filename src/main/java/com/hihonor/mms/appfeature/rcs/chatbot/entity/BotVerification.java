/*
 * Wraps the object under verification-info as a VerificationInfo, so a ChatbotDetail reaches the
 * verification data through this one extra level of nesting.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * BotVerification, including the verification information of the ChatBot.
 */
public class BotVerification {
    @SerializedName("verification-info")
    private VerificationInfo mVerificationInfo;

    public VerificationInfo getVerificationInfo() {
        return mVerificationInfo;
    }

    public void setVerificationInfo(VerificationInfo mVerificationInfo) {
        this.mVerificationInfo = mVerificationInfo;
    }
}
