package com.hihonor.rcs.chatbot.message.suggestions.actions.map;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The "mapAction" of a suggestion: show a location, or ask for the user's location. Either is null
 * when its key is absent; the content is kept as sent, for the callback that handles it.
 */
public class MapAction {
    @SerializedName("showLocation")
    private JsonObject mShowLocation;

    @SerializedName("requestLocationPush")
    private JsonObject mRequestLocationPush;

    public JsonObject getShowLocation() {
        return mShowLocation;
    }

    public JsonObject getRequestLocationPush() {
        return mRequestLocationPush;
    }
}
