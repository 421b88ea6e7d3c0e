// Stand-in for the vendor network framework's com.hihonor.framework.network.grs.GrsApp: the device
// brand, from android.os.Build, as a path prefix.
package com.hihonor.framework.network.grs;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    /** The brand followed by the separator, or "" when the device names no brand. */
    public String getBrand(String separator) {
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand) || Build.UNKNOWN.equals(brand)) {
            return "";
        }
        return brand.toLowerCase(Locale.ROOT) + (separator == null ? "" : separator);
    }
}
