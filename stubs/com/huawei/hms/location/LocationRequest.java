package com.huawei.hms.location;

/**
 * Stand-in for a location request of the phone's mobile services (outside library, not built
 * here): how often fixes are wanted and how accurate.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000L;

    private long fastestInterval = 600000L;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public int getPriority() {
        return priority;
    }

    /** The Android location provider that serves this request. */
    String provider() {
        return priority == PRIORITY_HIGH_ACCURACY ? android.location.LocationManager.GPS_PROVIDER
                : android.location.LocationManager.NETWORK_PROVIDER;
    }
}
