/*
 * Gson-mapped menu level: a display text plus a list of Entry items, each of which may open a
 * further Menu.
 */
package com.hihonor.rcs.chatbot.menu;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Menu {
    @SerializedName("displayText")
    private String mDisplayText;

    /**
     * The list is stored and returned without copying, so the caller and this object share it and
     * can change it.
     */
    @SerializedName("entries")
    private List<Entry> mEntries;

    public String getDisplayText() {
        return mDisplayText;
    }

    public void setDisplayText(String displayText) {
        mDisplayText = displayText;
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public void setEntries(List<Entry> entries) {
        mEntries = entries;
    }
}
