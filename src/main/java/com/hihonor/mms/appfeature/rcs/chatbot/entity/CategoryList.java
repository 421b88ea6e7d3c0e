/*
 * Holds the category strings found under the JSON key category-entry; the array stays null when
 * the key is absent.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * CategoryList
 */
public class CategoryList {
    @SerializedName("category-entry")
    private String[] mCategoryEntry;

    public String[] getCategoryEntry() {
        return mCategoryEntry;
    }

    public void setCategoryEntry(String[] categoryEntry) {
        this.mCategoryEntry = categoryEntry;
    }
}
