/*
 * Gson-mapped response body holding a Reply and an Action under the JSON keys reply and action.
 * ClientMessage carries it in its response field, and both parts are stored by reference without
 * copying.
 */
package com.hihonor.rcs.chatbot.message.response;

import com.google.gson.annotations.SerializedName;
import com.hihonor.rcs.chatbot.message.suggestions.actions.Action;
import com.hihonor.rcs.chatbot.message.suggestions.replies.Reply;

public class Response {
    @SerializedName("reply")
    private Reply mReply;

    @SerializedName("action")
    private Action mAction;

    public Reply getReply() {
        return mReply;
    }

    public void setReply(Reply reply) {
        mReply = reply;
    }

    public Action getAction() {
        return mAction;
    }

    public void setAction(Action action) {
        mAction = action;
    }
}
