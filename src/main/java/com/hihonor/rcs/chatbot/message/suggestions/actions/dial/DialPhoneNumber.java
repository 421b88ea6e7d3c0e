package com.hihonor.rcs.chatbot.message.suggestions.actions.dial;

import com.google.gson.annotations.SerializedName;

/**
 * The number that a dialer action calls.
 */
public class DialPhoneNumber {
    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
