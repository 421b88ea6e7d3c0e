/*
 * Gson-mapped carousel layout with one string, cardWidth. CardWidth defines SMALL_WIDTH and
 * MEDIUM_WIDTH as string constants that fit this field.
 */
package com.hihonor.rcs.chatbot.message.richcard.cardcarousel;

import com.google.gson.annotations.SerializedName;

public class Layout {
    @SerializedName("cardWidth")
    private String mCardWidth;

    public String getCardWidth() {
        return mCardWidth;
    }

    public void setCardWidth(String cardWidth) {
        mCardWidth = cardWidth;
    }
}
