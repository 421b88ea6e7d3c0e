package com.hihonor.maplibapi.location;

/**
 * Stand-in for the options of a location request of the phone's map library (outside library, not
 * built here). The stand-in client reads whether one fix is enough and whether a cached fix may
 * answer; the others are kept as given.
 */
public class HnMapLocationClientOption {
    private int locationMode;

    private int httpTimeOut;

    private boolean onceLocationLatest;

    private boolean wifiScan;

    private boolean needAddress;

    private boolean locationCacheEnable = true;

    public void setLocationMode(int mode) {
        this.locationMode = mode;
    }

    public void setHttpTimeOut(int millis) {
        this.httpTimeOut = millis;
    }

    public void setOnceLocationLatest(boolean once) {
        this.onceLocationLatest = once;
    }

    public void setWifiScan(boolean scan) {
        this.wifiScan = scan;
    }

    public void setNeedAddress(boolean need) {
        this.needAddress = need;
    }

    public void setLocationCacheEnable(boolean enable) {
        this.locationCacheEnable = enable;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }
}
