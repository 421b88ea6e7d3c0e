/*
 * Holds the single data string, under key data, that a suggestion carries; it is stored and
 * returned unchanged.
 */
package com.hihonor.rcs.chatbot.message.suggestions;

import com.google.gson.annotations.SerializedName;

public class Postback {

    /*
     * Custom data string of the suggestion.
     */
    @SerializedName("data")
    private String mData;

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

}
