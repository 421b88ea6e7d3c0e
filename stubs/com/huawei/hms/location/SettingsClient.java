package com.huawei.hms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ResolvableApiException;

/**
 * Stand-in for the location settings client of the phone's mobile services (outside library, not
 * built here): checks the Android location settings; when a provider a request needs is off, the
 * task fails with an error resolved by the system's location settings screen.
 */
public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        boolean allowed = locationManager != null && locationManager.isLocationEnabled();
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            allowed = allowed && locationManager.isProviderEnabled(locationRequest.provider());
        }
        if (allowed) {
            return Task.forResult(new LocationSettingsResponse());
        }
        return Task.forException(new ResolvableApiException("location settings are off",
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
