package com.hihonor.mms.util;

import android.os.Build;

/**
 * The brand names the privacy texts show: the device's brand, and the maker's name that stands for
 * it on devices sold under another brand.
 */
public final class BrandUtils {
    private BrandUtils() {
    }

    public static String getDefaultBrand() {
        return Build.BRAND;
    }

    public static String getAltBrand() {
        return Build.MANUFACTURER;
    }
}
