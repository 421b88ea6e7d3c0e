package com.hihonor.rcs.chatbot.message.richcard.cardcarousel;

/**
 * Mainly describes the CARD width parameters of the card Carousel
 */
public interface CardWidth {
    /**
     * Each value is the same text as its constant's name.
     */
    String SMALL_WIDTH = "SMALL_WIDTH";
    String MEDIUM_WIDTH = "MEDIUM_WIDTH";

    /**
     * set card width and layout
     */
    void setCardWidth();
}
