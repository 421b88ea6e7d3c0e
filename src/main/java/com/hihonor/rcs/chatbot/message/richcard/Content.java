/*
 * Gson-mapped card body: a title, a description, optional CardMedia and an array of Suggestion
 * items. Single cards use it, and the carousel holds an array of it.
 */
package com.hihonor.rcs.chatbot.message.richcard;

import com.google.gson.annotations.SerializedName;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;

public class Content {
    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("media")
    private CardMedia mMedia;

    @SerializedName("suggestions")
    private Suggestion[] mSuggestions;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public CardMedia getMedia() {
        return mMedia;
    }

    public void setMedia(CardMedia media) {
        mMedia = media;
    }

    /**
     * Null is ignored and keeps any earlier array. A non-null array is shallow-copied, so the
     * caller's array and this one can change independently.
     */
    public void setSuggestions(Suggestion[] suggestions) {
        if (null != suggestions) {
            mSuggestions = suggestions.clone();
        }
    }

    /**
     * Returns null when nothing was set. Otherwise it returns a copy of the array whose Suggestion
     * elements are still shared.
     */
    public Suggestion[] getSuggestions() {
        return mSuggestions == null ? null : mSuggestions.clone();
    }
}
