package com.android.mms.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;

import satellite.location.SatelliteLocation;
import satellite.location.SatelliteLocationListener;

/**
 * The position that a satellite message carries: from the satellite positioning (GPS) when asked
 * with the satellite source, else from any provider.
 */
public class SatelliteLocationManager {
    private static final String TAG = "SatelliteLocationManager";
    /** The source of a satellite message's position: the satellite positioning only. */
    public static final int SOURCE_SATELLITE = 3;
    private static final SatelliteLocationManager INSTANCE = new SatelliteLocationManager();

    public static SatelliteLocationManager getInstance() {
        return INSTANCE;
    }

    private static String providerOf(int source) {
        return source == SOURCE_SATELLITE ? LocationManager.GPS_PROVIDER : LocationManager.FUSED_PROVIDER;
    }

    private static LocationManager manager() {
        return MmsApp.getApplication().getSystemService(LocationManager.class);
    }

    /** The last position known from the source, or null. */
    public SatelliteLocation getLocation(int source) {
        try {
            LocationManager manager = manager();
            Location location = manager == null ? null : manager.getLastKnownLocation(providerOf(source));
            return location == null ? null : toSatelliteLocation(location);
        } catch (SecurityException | IllegalArgumentException e) {
            CspLog.w(TAG, "getLocation: no position from " + providerOf(source));
            return null;
        }
    }

    /**
     * Asks the source for a new position; the listener gets it, or null when none came within the
     * timeout.
     *
     * @param minIntervalSec the least time between two positions, in seconds
     * @param timeoutSec how long to wait for a position, in seconds
     */
    public void requestLocation(long minIntervalSec, long timeoutSec, int source, SatelliteLocationListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        LocationManager manager = manager();
        final boolean[] done = {false};
        LocationListener updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!done[0]) {
                    done[0] = true;
                    manager.removeUpdates(this);
                    listener.onLocationChange(toSatelliteLocation(location));
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                CspLog.i(TAG, "status of " + provider + ": " + status);
            }
        };
        try {
            manager.requestLocationUpdates(providerOf(source), minIntervalSec * 1000L, 0f, updates, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            CspLog.w(TAG, "requestLocation: no position from " + providerOf(source));
            listener.onLocationChange(null);
            return;
        }
        handler.postDelayed(() -> {
            if (!done[0]) {
                done[0] = true;
                manager.removeUpdates(updates);
                listener.onLocationChange(null);
            }
        }, timeoutSec * 1000L);
    }

    /** The position as a satellite message carries it. */
    static SatelliteLocation toSatelliteLocation(Location location) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeDouble(location.getLatitude());
            parcel.writeDouble(location.getLongitude());
            parcel.writeDouble(location.getAltitude());
            parcel.writeDouble(location.hasMslAltitude() ? location.getMslAltitudeMeters() : location.getAltitude());
            parcel.writeDouble(location.hasMslAltitude() ? location.getMslAltitudeMeters() : location.getAltitude());
            parcel.writeLong(location.getElapsedRealtimeNanos() > 0
                    ? location.getElapsedRealtimeNanos() / 1_000_000L : SystemClock.elapsedRealtime());
            parcel.setDataPosition(0);
            return SatelliteLocation.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
