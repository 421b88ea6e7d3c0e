/*
 * Holds a single NameEntry under name-entry, an object rather than an array, whose display-name
 * gives the name.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Name
 */
public class Name {
    @SerializedName("name-entry")
    private NameEntry mNameEntry;

    public NameEntry getNameEntry() {
        return mNameEntry;
    }

    public void setNameEntry(NameEntry nameEntry) {
        this.mNameEntry = nameEntry;
    }
}
