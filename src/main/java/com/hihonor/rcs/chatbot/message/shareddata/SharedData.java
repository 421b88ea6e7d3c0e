/*
 * Wraps a single DeviceSpecifics under the JSON key deviceSpecifics; getDeviceSpecifics returns
 * null until it is set or parsed.
 */
package com.hihonor.rcs.chatbot.message.shareddata;

import com.google.gson.annotations.SerializedName;

public class SharedData {

    @SerializedName("deviceSpecifics")
    private DeviceSpecifics mDeviceSpecifics;

    public DeviceSpecifics getDeviceSpecifics() {
        return mDeviceSpecifics;
    }

    public void setDeviceSpecifics(DeviceSpecifics deviceSpecifics) {
        mDeviceSpecifics = deviceSpecifics;
    }

}
