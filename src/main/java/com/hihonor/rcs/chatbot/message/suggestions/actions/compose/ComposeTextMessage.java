/*
 * Pairs a recipient phone number with suggested text for a text message to be composed, both kept
 * as given strings under the Gson keys phoneNumber and text; absent keys leave them null.
 */
package com.hihonor.rcs.chatbot.message.suggestions.actions.compose;

import com.google.gson.annotations.SerializedName;

public class ComposeTextMessage {

    /*
     * Recipient phone number.
     */
    @SerializedName("phoneNumber")
    private String mPhoneNumber;
    /*
     * Suggested text.
     */
    @SerializedName("text")
    private String mText;

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getText() {
        return mText;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setText(String text) {
        mText = text;
    }

}
