package com.hihonor.rcs.chatbot.message.suggestions.actions.url;

import com.google.gson.annotations.SerializedName;

/**
 * The "urlAction" of a suggestion; null open-url when the key is absent.
 */
public class UrlAction {
    @SerializedName("openUrl")
    private OpenUrl mOpenUrl;

    public OpenUrl getOpenUrl() {
        return mOpenUrl;
    }
}
