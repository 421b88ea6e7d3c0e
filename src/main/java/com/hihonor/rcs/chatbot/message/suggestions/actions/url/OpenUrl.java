package com.hihonor.rcs.chatbot.message.suggestions.actions.url;

import com.google.gson.annotations.SerializedName;

/**
 * A web address to open, and where: "browser" opens the browser, anything else the in-app webview.
 */
public class OpenUrl {
    @SerializedName("url")
    private String mUrl;

    @SerializedName("application")
    private String mApplication;

    public String getUrl() {
        return mUrl;
    }

    public String getApplication() {
        return mApplication;
    }
}
