/*
 * Holds one rich card as two parts that Gson maps to the JSON keys "content" and "layout"; both
 * start null and stay so until their setters run or a parsed document supplies them.
 */
package com.hihonor.rcs.chatbot.message.richcard.singlecard;

import com.google.gson.annotations.SerializedName;
import com.hihonor.rcs.chatbot.message.richcard.Content;

public class GeneralPurposeCard {

    @SerializedName("content")
    private Content mContent;
    @SerializedName("layout")
    private Layout mLayout;

    /**
     * Constructs GeneralPurposeCard
     */
    public GeneralPurposeCard() {
    }

    public Content getContent() {
        return mContent;
    }

    public Layout getLayout() {
        return mLayout;
    }

    public void setContent(Content content) {
        mContent = content;
    }

    public void setLayout(Layout layout) {
        mLayout = layout;
    }
}
