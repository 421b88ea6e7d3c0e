package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the map view of the phone's map service (outside library, not built here): a plain
 * frame (it draws no map) that hands out its {@link HuaweiMap} once created and keeps the camera
 * over a saved state.
 */
public class MapView extends FrameLayout {
    private static final String KEY_LATITUDE = "map_view_latitude";

    private static final String KEY_LONGITUDE = "map_view_longitude";

    private static final String KEY_ZOOM = "map_view_zoom";

    private HuaweiMap map;

    private boolean started;

    private boolean resumed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new HuaweiMap();
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LATITUDE)) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new com.huawei.hms.maps.model.LatLng(savedInstanceState.getDouble(KEY_LATITUDE),
                            savedInstanceState.getDouble(KEY_LONGITUDE)),
                    savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    /** Hands the map to the callback on the main thread, once created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> {
            if (map != null && callback != null) {
                callback.onMapReady(map);
            }
        });
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    /** Whether the map is between onResume and onPause, as the host's lifecycle left it. */
    public boolean isResumed() {
        return started && resumed;
    }

    public void onDestroy() {
        map = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null && outState != null) {
            outState.putDouble(KEY_LATITUDE, map.getCameraPosition().target.latitude);
            outState.putDouble(KEY_LONGITUDE, map.getCameraPosition().target.longitude);
            outState.putFloat(KEY_ZOOM, map.getCameraPosition().zoom);
        }
    }
}
