package com.huawei.hms.maps.model;

import java.util.List;

/**
 * Stand-in for a marker on a map of the phone's map service (outside library, not built here): its
 * position, image and anchor; removing it takes it off the map's list of markers.
 */
public class Marker {
    private final MarkerOptions options;

    private final List<Marker> owner;

    private float anchorU = 0.5f;

    private float anchorV = 1f;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public void remove() {
        owner.remove(this);
    }
}
