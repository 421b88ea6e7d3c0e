package com.hihonor.rcs.chatbot.message.richcard;

/**
 * Mainly describes the height parameters of the card
 */
public interface Height {
    /**
     * Each value is the same text as its constant's name.
     */
    String SHORT_HEIGHT = "SHORT_HEIGHT";
    String MEDIUM_HEIGHT = "MEDIUM_HEIGHT";
    String TALL_HEIGHT = "TALL_HEIGHT";

    /**
     * set card height
     */
    void setHeight();
}
