/*
 * Holds the two compose variants, a recording message and a text message, under separate Gson
 * keys; as in Action, both are independent nullable fields, so a caller checks each getter to see
 * which was chosen.
 */
package com.hihonor.rcs.chatbot.message.suggestions.actions.compose;

import com.google.gson.annotations.SerializedName;

public class ComposeAction {

    /*
     * Compose Recording message.
     */
    @SerializedName("composeRecordingMessage")
    private ComposeRecordingMessage mComposeRecordingMessage;
    /*
     * Compose text message.
     */
    @SerializedName("composeTextMessage")
    private ComposeTextMessage mComposeTextMessage;

    public ComposeRecordingMessage getComposeRecordingMessage() {
        return mComposeRecordingMessage;
    }

    public ComposeTextMessage getComposeTextMessage() {
        return mComposeTextMessage;
    }

    /**
     * Setting this leaves any text message already stored in place.
     */
    public void setComposeRecordingMessage(
            ComposeRecordingMessage composeRecordingMessage) {
        mComposeRecordingMessage = composeRecordingMessage;
    }

    public void setComposeTextMessage(ComposeTextMessage composeTextMessage) {
        mComposeTextMessage = composeTextMessage;
    }

}
