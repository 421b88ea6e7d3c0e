package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

/**
 * Stand-in for a camera move of the phone's map service (outside library, not built here): the
 * camera it leads to.
 */
public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
