package rcs;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.SubscriptionManager;

import app.rcs.api.AppContextHolder;

/**
 * Reads the RCS configuration: the carrier config values that CaasCarrierConfigChangeReceiver keeps
 * in the device-protected preferences "caas_config", then the secure settings of the same name
 * (such as the user's switch "hn_rcs_switcher").
 */
public final class ConfigReader {
    private static final String TAG = "ConfigReader";

    private static final String CAAS_CONFIG = "caas_config";

    private static final String RCS_SWITCHER = "hn_rcs_switcher";

    private static Context appContext;

    private ConfigReader() {
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static Context getContext() {
        return appContext != null ? appContext : AppContextHolder.getContext();
    }

    /**
     * The carrier value of the key, else the secure setting, else null.
     */
    public static String getString(String key) {
        Context context = getContext();
        if (context == null || key == null) {
            return null;
        }
        SharedPreferences sp = context.createDeviceProtectedStorageContext()
                .getSharedPreferences(CAAS_CONFIG, Context.MODE_PRIVATE);
        String value = sp.getString(key, null);
        if (value != null) {
            return value;
        }
        return Settings.Secure.getString(context.getContentResolver(), key);
    }

    public static int getInt(String key, int defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            RcsLog.warn(TAG, "not a number: " + key);
            return defaultValue;
        }
    }

    /**
     * The user's RCS switch: 1 on, 0 off (also when unset).
     */
    public static int getRcsSwitchStatus() {
        return getInt(RCS_SWITCHER, 0);
    }

    public static int getRcsSwitchState() {
        return getRcsSwitchStatus();
    }

    public static int getSubIdForSlot(int slotId) {
        return SubscriptionManager.getSubscriptionId(slotId);
    }
}
