/*
 * Receives a batch of location fixes in a single call.
 */
package app.location;

import android.location.Location;

import java.util.List;

public interface LocationCallback {
    void onLocationResult(List<Location> results);
}
