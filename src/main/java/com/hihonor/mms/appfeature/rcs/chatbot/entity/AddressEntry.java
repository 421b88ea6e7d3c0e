/*
 * Maps one JSON address entry to a label and an address string by their Gson key names; the
 * getters and setters only read or replace those two fields.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * AddressEntry
 */
public class AddressEntry {
    @SerializedName("label")
    private String mLabel;

    @SerializedName("addr-string")
    private String mAddrString;

    public String getAddrString() {
        return mAddrString;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setAddrString(String addrString) {
        this.mAddrString = addrString;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }
}
