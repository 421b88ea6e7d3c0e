// Stand-in for the vendor platform SDK's com.hihonor.android.app.GtaPkgNameConstant: the vendor name
// in package names and the package of the vendor's app market.
package com.hihonor.android.app;

public class GtaPkgNameConstant {
    public static final String GTA_PRODUCT_VENDOR_LOWER = "hihonor";
    public static final String GTA_PACKAGE_NAME_APPMARKET = "com." + GTA_PRODUCT_VENDOR_LOWER + ".appmarket";
}
