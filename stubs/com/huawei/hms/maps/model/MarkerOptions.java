package com.huawei.hms.maps.model;

/**
 * Stand-in for the options of a new map marker of the phone's map service (outside library, not
 * built here): where it stands and its image.
 */
public class MarkerOptions {
    private LatLng position;

    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        this.position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        this.icon = descriptor;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
