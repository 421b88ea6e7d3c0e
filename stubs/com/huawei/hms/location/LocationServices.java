package com.huawei.hms.location;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the entry of the location services of the phone's mobile services (outside library,
 * not built here); the clients it hands out work on the Android LocationManager.
 */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
