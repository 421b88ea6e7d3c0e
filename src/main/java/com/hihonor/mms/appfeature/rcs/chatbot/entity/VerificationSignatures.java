/*
 * Groups the verification payload string with its array of VerificationSignature entries, read
 * from the payload and signatures keys; VerificationInfo holds one instance.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * VerificationSignatures
 */
public class VerificationSignatures {
    @SerializedName("payload")
    private String mPayload;

    /**
     * This is null when the signatures key is absent; an empty JSON array gives a zero-length
     * array instead.
     */
    @SerializedName("signatures")
    private VerificationSignature[] mSignatures;

    public String getPayload() {
        return mPayload;
    }

    public VerificationSignature[] getSignatures() {
        return mSignatures;
    }

    public void setPayload(String payload) {
        this.mPayload = payload;
    }

    public void setSignatures(VerificationSignature[] signatures) {
        this.mSignatures = signatures;
    }
}
