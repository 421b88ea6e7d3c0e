/*
 * Gson-mapped rich card holder with two slots: a single GeneralPurposeCard under
 * generalPurposeCard and a GeneralPurposeCardCarousel under generalPurposeCardCarousel. BotMessage
 * keeps it in its message field. Nothing here stops both slots being set or both being null, so
 * readers must null-check each getter.
 */
package com.hihonor.rcs.chatbot.message.richcard;

import com.google.gson.annotations.SerializedName;
import com.hihonor.rcs.chatbot.message.richcard.cardcarousel.GeneralPurposeCardCarousel;
import com.hihonor.rcs.chatbot.message.richcard.singlecard.GeneralPurposeCard;

public class RichCardMessage {
    @SerializedName("generalPurposeCard")
    private GeneralPurposeCard mGeneralPurposeCard;

    @SerializedName("generalPurposeCardCarousel")
    private GeneralPurposeCardCarousel mGeneralPurposeCardCarousel;

    public GeneralPurposeCard getGeneralPurposeCard() {
        return mGeneralPurposeCard;
    }

    public void setGeneralPurposeCard(GeneralPurposeCard generalPurposeCard) {
        mGeneralPurposeCard = generalPurposeCard;
    }

    public GeneralPurposeCardCarousel getGeneralPurposeCardCarousel() {
        return mGeneralPurposeCardCarousel;
    }

    public void setGeneralPurposeCardCarousel(GeneralPurposeCardCarousel generalPurposeCardCarousel) {
        mGeneralPurposeCardCarousel = generalPurposeCardCarousel;
    }
}
