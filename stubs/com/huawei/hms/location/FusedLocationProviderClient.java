package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the fused location client of the phone's mobile services (outside library, not
 * built here): serves each request from the Android LocationManager's provider for its priority,
 * passing every fix to the callback as a LocationResult on the given looper.
 */
public class FusedLocationProviderClient {
    /** Status code: the app lacks the location permission. */
    public static final int STATUS_NO_PERMISSION = 10803;

    private final LocationManager locationManager;

    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public synchronized Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback,
            Looper looper) {
        if (request == null || callback == null) {
            return Task.forException(new IllegalArgumentException("request and callback must be given"));
        }
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        };
        try {
            locationManager.requestLocationUpdates(request.provider(), request.getFastestInterval(), 0f, listener,
                    looper == null ? Looper.getMainLooper() : looper);
        } catch (SecurityException | IllegalArgumentException e) {
            return Task.forException(new ApiException(STATUS_NO_PERMISSION, e.getMessage()));
        }
        listeners.put(callback, listener);
        return Task.forResult(null);
    }

    public synchronized Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Task.forResult(null);
    }
}
