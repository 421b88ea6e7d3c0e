/*
 * Describes the client device (battery time left, vendor, client and platform versions, and model)
 * as a Gson-mapped record that SharedData nests under its deviceSpecifics key.
 */
package com.hihonor.rcs.chatbot.message.shareddata;

import com.google.gson.annotations.SerializedName;

public class DeviceSpecifics {

    /**
     * Being a primitive int, this reads 0 both when the JSON lacks the key and when the battery
     * truly has zero minutes, so callers cannot tell the two apart; the string fields instead stay
     * null when absent.
     */
    @SerializedName("batteryRemainingMinutes")
    private int mBatteryRemainingMinutes;
    @SerializedName("clientVendor")
    private String mClientVendor;
    @SerializedName("clientVersion")
    private String mClientVersion;
    @SerializedName("deviceModel")
    private String mDeviceModel;
    @SerializedName("platformVersion")
    private String mPlatformVersion;

    public int getBatteryRemainingMinutes() {
        return mBatteryRemainingMinutes;
    }

    public String getClientVendor() {
        return mClientVendor;
    }

    public String getClientVersion() {
        return mClientVersion;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getPlatformVersion() {
        return mPlatformVersion;
    }

    public void setBatteryRemainingMinutes(int batteryRemainingMinutes) {
        mBatteryRemainingMinutes = batteryRemainingMinutes;
    }

    public void setClientVendor(String clientVendor) {
        mClientVendor = clientVendor;
    }

    public void setClientVersion(String clientVersion) {
        mClientVersion = clientVersion;
    }

    /**
     * The parameter is named model but fills the deviceModel key.
     */
    public void setDeviceModel(String model) {
        mDeviceModel = model;
    }

    public void setPlatformVersion(String platformVersion) {
        mPlatformVersion = platformVersion;
    }

}
