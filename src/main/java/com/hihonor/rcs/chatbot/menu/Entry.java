/*
 * Gson-mapped menu entry holding a Reply, an Action and a Menu under the JSON keys reply, action
 * and menu. Each is a plain reference that is set and returned as is.
 */
package com.hihonor.rcs.chatbot.menu;

import com.google.gson.annotations.SerializedName;
import com.hihonor.rcs.chatbot.message.suggestions.actions.Action;
import com.hihonor.rcs.chatbot.message.suggestions.replies.Reply;

public class Entry {
    @SerializedName("reply")
    private Reply mReply;

    @SerializedName("action")
    private Action mAction;

    /**
     * A nested Menu whose entries are again Entry objects lets menus nest to any depth, and
     * nothing here limits that depth.
     */
    @SerializedName("menu")
    private Menu mMenu;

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

    public Menu getMenu() {
        return mMenu;
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
    }
}
