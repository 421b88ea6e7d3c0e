package com.huawei.hms.maps;

/**
 * Stand-in for the receiver of a ready map of the phone's map service (outside library, not built
 * here).
 */
public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
