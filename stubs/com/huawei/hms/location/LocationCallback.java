package com.huawei.hms.location;

/**
 * Stand-in for the receiver of location fixes of the phone's mobile services (outside library, not
 * built here).
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
