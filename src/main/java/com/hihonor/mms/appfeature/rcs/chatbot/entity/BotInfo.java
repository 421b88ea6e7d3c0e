/*
 * Gson mapping of a bot's information block: seven plain strings plus two nested objects, Address
 * and Pcc, each bound to the JSON key named in its SerializedName. The accessors only read or
 * replace fields, so a key missing from the JSON leaves its field null.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * BotInfo
 */
public class BotInfo {
    @SerializedName("version")
    private String mVersion;

    @SerializedName("backgroundImage")
    private String mBackgroundImage;

    @SerializedName("website")
    private String mWebsite;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("provider")
    private String mProvider;

    @SerializedName("colour")
    private String mColour;

    /**
     * A missing address key leaves this null, and a missing address-entry key leaves the array
     * inside null, so callers going through getAddress must check each level.
     */
    @SerializedName("address")
    private Address mAddress;

    /**
     * Pcc is the only path from BotInfo to the organization details (OrgDetails) for this bot.
     */
    @SerializedName("pcc")
    private Pcc mPcc;

    /**
     * The JSON key is TCPage in exactly this case, and Gson matches names case-sensitively, so
     * tcPage or TcPage would not fill this field.
     */
    @SerializedName("TCPage")
    private String mTcPage;

    public Address getAddress() {
        return mAddress;
    }

    public String getBackgroundImage() {
        return mBackgroundImage;
    }

    public String getColour() {
        return mColour;
    }

    public String getEmail() {
        return mEmail;
    }

    public Pcc getPcc() {
        return mPcc;
    }

    public String getProvider() {
        return mProvider;
    }

    public String getTcPage() {
        return mTcPage;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setAddress(Address address) {
        this.mAddress = address;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.mBackgroundImage = backgroundImage;
    }

    public void setColour(String colour) {
        this.mColour = colour;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setPcc(Pcc pcc) {
        this.mPcc = pcc;
    }

    public void setProvider(String provider) {
        this.mProvider = provider;
    }

    public void setTcPage(String tcPage) {
        this.mTcPage = tcPage;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setWebsite(String website) {
        this.mWebsite = website;
    }
}
