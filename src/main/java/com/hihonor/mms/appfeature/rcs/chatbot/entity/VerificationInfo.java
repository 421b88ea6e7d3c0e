/*
 * Holds the verification result for a chatbot: a verified flag, an expires string, the verifier's
 * name, and the nested VerificationSignatures with its payload and signatures. Values are stored
 * as given; the expires text is not parsed into a time here.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * VerificationInfo, contains the expiration time of the ChatBot authentication file.
 */
public class VerificationInfo {
    /**
     * This is a primitive boolean, so an absent verified key reads as false rather than null.
     */
    @SerializedName("verified")
    private boolean mVerified;

    /**
     * Kept as raw text, so any comparison with the current time must parse it first.
     */
    @SerializedName("expires")
    private String mExpires;

    @SerializedName("verified-by")
    private String mVerifiedBy;

    @SerializedName("verification-signatures")
    private VerificationSignatures mVerificationSignatures;

    public String getExpires() {
        return mExpires;
    }

    public VerificationSignatures getVerificationSignatures() {
        return mVerificationSignatures;
    }

    public String getVerifiedBy() {
        return mVerifiedBy;
    }

    public boolean isVerified() {
        return mVerified;
    }

    public void setExpires(String expires) {
        this.mExpires = expires;
    }

    public void setVerificationSignatures(VerificationSignatures verificationSignatures) {
        this.mVerificationSignatures = verificationSignatures;
    }

    public void setVerified(boolean verified) {
        this.mVerified = verified;
    }

    public void setVerifiedBy(String verifiedBy) {
        this.mVerifiedBy = verifiedBy;
    }
}
