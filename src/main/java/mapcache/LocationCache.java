package mapcache;

import com.huawei.hms.maps.model.LatLng;

/**
 * Keeps the map position picked last while the map screen is rebuilt, for example after a
 * configuration change. The map takes it once and then clears it.
 */
public final class LocationCache {
    private static LatLng location;

    private LocationCache() {
    }

    public static synchronized void setLocation(LatLng latLng) {
        location = latLng;
    }

    public static synchronized LatLng getLocation() {
        return location;
    }

    public static synchronized void clear() {
        location = null;
    }
}
