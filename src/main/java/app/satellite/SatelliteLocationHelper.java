package app.satellite;

/**
 * Holds the satellite position fix that SatelliteUtils keeps for outgoing messages.
 */
public final class SatelliteLocationHelper {
    private SatelliteLocationHelper() {
    }

    /**
     * A position fix: whether it succeeded, its coordinates and its time in seconds since boot.
     */
    public static final class LocationFix {
        private boolean valid;

        private double latitude;

        private double longitude;

        private long timestamp;

        public LocationFix(boolean valid, double latitude, double longitude, long timestamp) {
            update(valid, latitude, longitude, timestamp);
        }

        public synchronized void update(boolean valid, double latitude, double longitude, long timestamp) {
            this.valid = valid;
            this.latitude = latitude;
            this.longitude = longitude;
            this.timestamp = timestamp;
        }

        public synchronized boolean isValid() {
            return valid;
        }

        public synchronized double getLatitude() {
            return latitude;
        }

        public synchronized double getLongitude() {
            return longitude;
        }

        public synchronized long getTimestamp() {
            return timestamp;
        }
    }
}
