/*
 * Carries a card's presentation settings as three plain strings bound by Gson to the keys
 * cardOrientation, cardWidth and imageAlignment.
 */
package com.hihonor.rcs.chatbot.message.richcard.singlecard;

import com.google.gson.annotations.SerializedName;

public class Layout {
    /*
     * The orientation of the card.
     */
    @SerializedName("cardOrientation")
    private String mCardOrientation;
    /*
     * The card width.
     */
    @SerializedName("cardWidth")
    private String mCardWidth;
    /*
     * Specifies the image alignment of all cards.
     */
    @SerializedName("imageAlignment")
    private String mImageAlignment;

    /**
     * Constructs Layout
     */
    public Layout() {
    }

    public String getCardOrientation() {
        return mCardOrientation;
    }

    public String getCardWidth() {
        return mCardWidth;
    }

    public String getImageAlignment() {
        return mImageAlignment;
    }

    /**
     * Stores the argument as given with no check, so values other than the HORIZONTAL and VERTICAL
     * constants of CardOrientation pass through.
     */
    public void setCardOrientation(String cardOrientation) {
        mCardOrientation = cardOrientation;
    }

    public void setCardWidth(String cardWidth) {
        mCardWidth = cardWidth;
    }

    /**
     * Likewise unchecked against the LEFT and RIGHT constants of ImageAlignment.
     */
    public void setImageAlignment(String imageAlignment) {
        mImageAlignment = imageAlignment;
    }
}
