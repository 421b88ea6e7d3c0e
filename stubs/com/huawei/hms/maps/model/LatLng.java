package com.huawei.hms.maps.model;

/**
 * Stand-in for a map position of the phone's map service (outside library, not built here).
 */
public class LatLng {
    public final double latitude;

    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
