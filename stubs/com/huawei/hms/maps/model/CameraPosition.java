package com.huawei.hms.maps.model;

/**
 * Stand-in for the camera of a map of the phone's map service (outside library, not built here):
 * the position it looks at and its zoom.
 */
public class CameraPosition {
    public final LatLng target;

    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
