package app.util;

/**
 * Hears the location service connect and disconnect.
 */
public interface GeoConnectionCallback {
    void onConnected();

    void onDisconnected();
}
