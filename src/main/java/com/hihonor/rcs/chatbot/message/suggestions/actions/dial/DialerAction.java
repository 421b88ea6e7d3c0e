package com.hihonor.rcs.chatbot.message.suggestions.actions.dial;

import com.google.gson.annotations.SerializedName;

/**
 * The "dialerAction" of a suggestion: a plain, enriched or video call; each is null when its key
 * is absent.
 */
public class DialerAction {
    @SerializedName("dialPhoneNumber")
    private DialPhoneNumber mDialPhoneNumber;

    @SerializedName("dialEnrichedCall")
    private DialPhoneNumber mDialEnrichedCall;

    @SerializedName("dialVideoCall")
    private DialPhoneNumber mDialVideoCall;

    public DialPhoneNumber getDialPhoneNumber() {
        return mDialPhoneNumber;
    }

    public DialPhoneNumber getDialEnrichedCall() {
        return mDialEnrichedCall;
    }

    public DialPhoneNumber getDialVideoCall() {
        return mDialVideoCall;
    }
}
