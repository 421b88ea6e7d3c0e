/*
 * Holds the pcc-type string and the OrgDetails; BotInfo reaches organization names, contacts and
 * media only through this object.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Pcc
 */
public class Pcc {
    @SerializedName("pcc-type")
    private String mPccType;

    @SerializedName("org-details")
    private OrgDetails mOrgDetails;

    public OrgDetails getOrgDetails() {
        return mOrgDetails;
    }

    public String getPccType() {
        return mPccType;
    }

    public void setOrgDetails(OrgDetails orgDetails) {
        this.mOrgDetails = orgDetails;
    }

    public void setPccType(String pccType) {
        this.mPccType = pccType;
    }
}
