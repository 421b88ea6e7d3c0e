package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the marker image factory of the phone's map service (outside library, not built
 * here).
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
