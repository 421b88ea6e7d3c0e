/*
 * Wraps one suggested item as an Action or a Reply, plus a contribution ID and a traffic type,
 * each bound by Gson to a same-named key. Action and reply are independent fields, so nothing here
 * stops both, or neither, from being set; a caller deciding which kind a suggestion is must check
 * each for null.
 */
package com.hihonor.rcs.chatbot.message.suggestions;

import com.google.gson.annotations.SerializedName;
import com.hihonor.rcs.chatbot.message.suggestions.actions.Action;
import com.hihonor.rcs.chatbot.message.suggestions.replies.Reply;

public class Suggestion {

    @SerializedName("action")
    private Action mAction;
    /*
     * Contribution ID.
     */
    @SerializedName("contributionId")
    private String mContributionId;
    @SerializedName("reply")
    private Reply mReply;
    @SerializedName("trafficType")
    private String mTrafficType;

    public Action getAction() {
        return mAction;
    }

    public String getContributionId() {
        return mContributionId;
    }

    public Reply getReply() {
        return mReply;
    }

    public String getTrafficType() {
        return mTrafficType;
    }

    public void setAction(Action action) {
        mAction = action;
    }

    public void setContributionId(String contributionId) {
        mContributionId = contributionId;
    }

    public void setReply(Reply reply) {
        mReply = reply;
    }

    public void setTrafficType(String trafficType) {
        mTrafficType = trafficType;
    }

}
