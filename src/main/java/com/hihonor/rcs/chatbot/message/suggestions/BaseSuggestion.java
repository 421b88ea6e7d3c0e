/*
 * Abstract base holding the label text and Postback shared by suggestion kinds; Gson includes
 * superclass fields, so a subclass such as Action serializes displayText and postback beside its
 * own keys.
 */
package com.hihonor.rcs.chatbot.message.suggestions;

import com.google.gson.annotations.SerializedName;

public abstract class BaseSuggestion {

    @SerializedName("displayText")
    private String mDisplayText;
    @SerializedName("postback")
    private Postback mPostback;

    public String getDisplayText() {
        return mDisplayText;
    }

    public Postback getPostback() {
        return mPostback;
    }

    public void setDisplayText(String displayText) {
        mDisplayText = displayText;
    }

    public void setPostback(Postback postback) {
        mPostback = postback;
    }

}
