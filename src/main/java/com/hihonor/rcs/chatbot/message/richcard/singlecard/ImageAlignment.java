package com.hihonor.rcs.chatbot.message.richcard.singlecard;

/**
 * Specifies the image alignment of all cards.
 */
public interface ImageAlignment {
    /**
     * Values for Layout's imageAlignment, which stores them as an unchecked plain string.
     */
    String LEFT = "LEFT";
    String RIGHT = "RIGHT";

    void setImageAlignment();
}
