/*
 * Gson-mapped carousel of cards: a Layout that gives the card width, plus an array of Content with
 * one element per card.
 */
package com.hihonor.rcs.chatbot.message.richcard.cardcarousel;

import com.google.gson.annotations.SerializedName;
import com.hihonor.rcs.chatbot.message.richcard.Content;

/**
 * 多卡片
 */
public class GeneralPurposeCardCarousel {
    @SerializedName("layout")
    private Layout mLayout;
    @SerializedName("content")
    private Content[] mContent;

    public Layout getLayout() {
        return mLayout;
    }

    public void setLayout(Layout layout) {
        mLayout = layout;
    }

    public Content[] getContent() {
        return mContent == null ? null : mContent.clone();
    }

    /**
     * A null array is ignored. Otherwise a shallow copy is stored, and getContent likewise hands
     * out a copy rather than the stored array.
     */
    public void setContent(Content[] content) {
        if (null != content) {
            mContent = content.clone();
        }
    }
}
