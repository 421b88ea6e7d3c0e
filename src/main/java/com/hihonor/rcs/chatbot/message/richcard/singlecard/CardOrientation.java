package com.hihonor.rcs.chatbot.message.richcard.singlecard;

/**
 * Card orientation values of a single card.
 */
public interface CardOrientation {
    /**
     * Values for Layout's cardOrientation, which stores them as unchecked plain strings.
     */
    String HORIZONTAL = "HORIZONTAL";
    String VERTICAL = "VERTICAL";

    void setCardOrientation();
}
