package com.huawei.hms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a batch of location fixes of the phone's mobile services (outside library, not built
 * here), oldest first.
 */
public class LocationResult {
    private final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
