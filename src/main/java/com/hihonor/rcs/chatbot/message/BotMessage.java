/*
 * Gson-mapped chatbot message: a RichCardMessage body, an array of Suggestion items, a
 * contribution id and a traffic type, the last read from the key TrafficType with a capital T.
 */
package com.hihonor.rcs.chatbot.message;

import com.google.gson.annotations.SerializedName;
import com.hihonor.rcs.chatbot.message.richcard.RichCardMessage;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;

public class BotMessage {
    @SerializedName("message")
    private RichCardMessage mMessage;

    @SerializedName("suggestions")
    private Suggestion[] mSuggestions;

    @SerializedName("contributionId")
    private String mContributionId;

    @SerializedName("TrafficType")
    private String mTrafficType;

    public String getContributionId() {
        return mContributionId;
    }

    public void setContributionId(String contributionId) {
        mContributionId = contributionId;
    }

    public RichCardMessage getMessage() {
        return mMessage;
    }

    public void setMessage(RichCardMessage message) {
        mMessage = message;
    }

    /**
     * A null argument is ignored and leaves any earlier suggestions in place. Otherwise a shallow
     * copy of the array is kept, so later changes to the caller's array do not show here.
     */
    public void setSuggestions(Suggestion[] suggestions) {
        if (null != suggestions) {
            mSuggestions = suggestions.clone();
        }
    }

    /**
     * Returns null when nothing was stored. Otherwise it returns a fresh copy of the array whose
     * Suggestion elements are still shared.
     */
    public Suggestion[] getSuggestions() {
        return mSuggestions == null ? null : mSuggestions.clone();
    }

    public void setTrafficType(String trafficType) {
        mTrafficType = trafficType;
    }

    public String getTrafficType() {
        return mTrafficType;
    }
}
