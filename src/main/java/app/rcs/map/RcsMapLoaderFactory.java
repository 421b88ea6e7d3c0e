/*
 * Chooses and caches one map loader: the first getLoader call uses the locale region and current
 * network operator to pick LocationMapLoader or the LocationCache instance, and later calls reuse
 * it. isInChinaNetwork also saves the operator result, which replaces the live lookup while
 * airplane mode is on.
 */
package app.rcs.map;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.cspcommon.CspLog;

import app.map.LocationMapLoader;
import overseasmap.LocationCache;

public class RcsMapLoaderFactory {
    /**
     * Read once at class load; isInChinaNetwork returns false whenever this is false.
     */
    public static final boolean isChinaRegion = "CN".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region", ""));
    private static RcsMapLoader loader = null;
    private static final Object lock = new Object();

    /**
     * Once loader is set it is never replaced, so later network changes do not switch loaders.
     */
    public static synchronized RcsMapLoader getLoader(Context context) {
        RcsMapLoader rcsMapLoader;
        synchronized (lock) {
            if (loader == null) {
                if (isInChinaNetwork(context)) {
                    loader = new LocationMapLoader();
                } else {
                    loader = LocationCache.getInstance(context);
                }
            }
            rcsMapLoader = loader;
        }
        return rcsMapLoader;
    }

    public static boolean isInChinaNetwork(Context context) {
        boolean operatorInChina;
        boolean isInChinaCountry = isChinaRegion;
        // Airplane mode skips the operator query and leaves the saved value unchanged.
        if (LayoutUtils.isAirplaneModeOn(context)) {
            boolean isInChinaNetworkLastTime = LayoutUtils.isInChinaNetworkLastTime(context);
            CspLog.info("RcsMapLoaderFactory", "The airplane mode is on. isInChinaNetworkLastTime is " + isInChinaNetworkLastTime);
            return isInChinaCountry && isInChinaNetworkLastTime;
        }
        String networkOperator = null;
        if (context != null) {
            if (LayoutUtils.isMultiSimEnabled()) {
                // Uses the operator of the slot holding the default data subscription.
                networkOperator = MSimTelephonyManager.from(context).getNetworkOperator(LayoutUtils.getSlotId(SubscriptionManager.getDefaultDataSubscriptionId()));
            } else {
                TelephonyManager tm = context.getSystemService(TelephonyManager.class);
                networkOperator = tm.getNetworkOperator();
            }
        }
        // An unknown operator counts as China; otherwise check for China's mobile country code 460.
        if (networkOperator == null || networkOperator.trim().length() < 3) {
            operatorInChina = true;
        } else {
            operatorInChina = networkOperator.startsWith("460");
        }
        boolean isInChinaNetwork = operatorInChina;
        CspLog.info("RcsMapLoaderFactory", "Setting in China network last time to " + isInChinaNetwork);
        // Saved before the region check, so it reflects only the operator; e.g. region "US" with
        // operator "46000" saves true but returns false.
        LayoutUtils.setInChinaNetworkLastTime(context, isInChinaNetwork);
        return isInChinaCountry && isInChinaNetwork;
    }
}
