/*
 * Names a recipient number and a media type for a recording to be composed; type is a free string
 * that setType stores with no check against the AUDIO and VIDEO constants declared in Type.
 */
package com.hihonor.rcs.chatbot.message.suggestions.actions.compose;

import com.google.gson.annotations.SerializedName;

public class ComposeRecordingMessage {

    /*
     * Recipient phone number.
     */
    @SerializedName("phoneNumber")
    private String mPhoneNumber;
    /*
     * Type of media creation.
     */
    @SerializedName("type")
    private String mType;

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getType() {
        return mType;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setType(String type) {
        mType = type;
    }

}
