/*
 * Maps the display-name key to one string; Name reaches it through getNameEntry, and it is null
 * when the key is absent.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * NameEntry
 */
public class NameEntry {
    @SerializedName("display-name")
    private String mDisplayName;

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }
}
