/*
 * Static checks on device state: whether an active network reports itself available, and whether
 * location can be obtained from GPS or the network provider. A null context makes either check
 * return false.
 */
package com.hihonor.rcs.chatbot.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LocationServiceUtils {
    private LocationServiceUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * True only when an active network exists and reports available; no active network gives
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = context.getSystemService(
                    ConnectivityManager.class);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * True if either the GPS or the network location provider is enabled; a missing
     * LocationManager gives false.
     */
    public static boolean isOpenLocService(Context context) {
        if (context == null
                || !(context.getSystemService(Context.LOCATION_SERVICE)
                instanceof LocationManager)) {
            return false;
        }
        LocationManager locMgr = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        boolean gpsStatus = false;
        boolean netStatus = false;
        if (locMgr != null) {
            gpsStatus = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
            netStatus = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        if (gpsStatus || netStatus) {
            return true;
        }
        return false;
    }

}
