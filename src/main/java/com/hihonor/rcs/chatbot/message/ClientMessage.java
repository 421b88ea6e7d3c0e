/*
 * Gson-mapped client message that pairs a Response, which carries a Reply and an Action, with a
 * SharedData object under the keys response and sharedData. Both are plain references set and read
 * without copying.
 */
package com.hihonor.rcs.chatbot.message;

import com.google.gson.annotations.SerializedName;
import com.hihonor.rcs.chatbot.message.response.Response;
import com.hihonor.rcs.chatbot.message.shareddata.SharedData;

public class ClientMessage {
    @SerializedName("response")
    private Response mResponse;

    @SerializedName("sharedData")
    private SharedData mSharedData;

    public Response getResponse() {
        return mResponse;
    }

    public void setResponse(Response response) {
        mResponse = response;
    }

    public SharedData getSharedData() {
        return mSharedData;
    }

    public void setSharedData(SharedData sharedData) {
        mSharedData = sharedData;
    }
}
