/*
 * Groups a bot's contact data as parsed by Gson: a single Tel under the key tel and an array of
 * UriEntry objects under uri-entry, either of which may be null.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * CommAddr, contain the contact information of the ChatBot.
 */
public class CommAddr {
    @SerializedName("tel")
    private Tel mTel;

    @SerializedName("uri-entry")
    private UriEntry[] mUriEntry;

    public Tel getTel() {
        return mTel;
    }

    public UriEntry[] getUriEntry() {
        return mUriEntry;
    }

    public void setTel(Tel tel) {
        this.mTel = tel;
    }

    public void setUriEntry(UriEntry[] uriEntry) {
        this.mUriEntry = uriEntry;
    }
}
