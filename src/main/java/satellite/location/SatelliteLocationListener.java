/*
 * Callback interface that receives a SatelliteLocation on each location change.
 */
package satellite.location;

public interface SatelliteLocationListener {
    void onLocationChange(SatelliteLocation location);
}
