package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a map of the phone's map service (outside library, not built here). It draws no
 * tiles: it keeps the camera, the markers and the settings, and tells the camera listeners of each
 * camera move.
 */
public class HuaweiMap {
    public static final int MAP_TYPE_NORMAL = 1;

    /** Told while the camera moves. */
    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /** Told when the camera has stopped. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final UiSettings uiSettings = new UiSettings();

    private final List<Marker> markers = new ArrayList<>();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);

    private int mapType = MAP_TYPE_NORMAL;

    private boolean myLocationEnabled;

    private OnCameraMoveListener moveListener;

    private OnCameraIdleListener idleListener;

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        if (options == null) {
            return null;
        }
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }
}
