package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * OrgName
 *
 */
public class OrgName {
    @SerializedName("display-name")
    private String mDisplayName;

    @SerializedName("org-name-type")
    private String mOrgNameType;

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getOrgNameType() {
        return mOrgNameType;
    }

    /**
     * The parameter shadows the field; the this prefix is what makes the assignment take effect.
     */
    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public void setOrgNameType(String orgNameType) {
        this.mOrgNameType = orgNameType;
    }

    /**
     * one of the following:
     * 1.OfficialName
     */
    interface OrgNameType {
        /**
         * Expected value of the org-name-type field; the interface is package-private.
         */
        String OFFICIAL_NAME = "OfficialName";

        /**
         * set the orgNameType,the effect is the same as just using the variable.
         */
        void setOrgNameType();
    }
}
