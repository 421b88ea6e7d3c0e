package com.hihonor.maplibapi.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the location client of the phone's map library (outside library, not built here):
 * answers from the Android LocationManager. With the cache allowed, a last known fix answers at
 * once; otherwise each fix of the first enabled provider (GPS, then network) goes to the listeners,
 * and with "once" set the client stops after the first. Without a provider, or without the
 * permission, the listeners get a fix with the error code.
 */
public class HnMapLocationClient {
    private final LocationManager locationManager;

    private final List<HnMapLocationListener> listeners = new CopyOnWriteArrayList<>();

    private HnMapLocationClientOption option = new HnMapLocationClientOption();

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.isOnceLocationLatest()) {
                stopLocation();
            }
            deliver(new HnMapLocation(HnMapLocation.ERROR_NONE, location.getLatitude(), location.getLongitude()));
        }
    };

    public HnMapLocationClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(HnMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(HnMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(HnMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        String provider = null;
        for (String candidate : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (provider == null && locationManager != null && locationManager.isProviderEnabled(candidate)) {
                provider = candidate;
            }
        }
        if (provider == null) {
            deliver(new HnMapLocation(HnMapLocation.ERROR_NO_PROVIDER, 0, 0));
            return;
        }
        try {
            Location last = option.isLocationCacheEnable() ? locationManager.getLastKnownLocation(provider) : null;
            if (last != null) {
                updates.onLocationChanged(last);
                if (option.isOnceLocationLatest()) {
                    return;
                }
            }
            locationManager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliver(new HnMapLocation(HnMapLocation.ERROR_NO_PERMISSION, 0, 0));
        }
    }

    public void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(updates);
        }
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void deliver(HnMapLocation location) {
        for (HnMapLocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }
}
