package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for a marker image of the phone's map service (outside library, not built here).
 */
public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
