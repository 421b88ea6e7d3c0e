package overseasmap;

import android.content.Context;

import app.map.LocationMapLoader;

/**
 * The map loader used outside China's networks. It shows the location on the same in-app map as
 * LocationMapLoader; one instance serves the process.
 */
public final class LocationCache extends LocationMapLoader {
    private static LocationCache instance;

    private LocationCache() {
    }

    public static synchronized LocationCache getInstance(Context context) {
        if (instance == null) {
            instance = new LocationCache();
        }
        return instance;
    }
}
