package carrierconfig;

import android.content.Context;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The RCS settings of the carrier configuration, with the values that stand when the carrier
 * sets none: the capability provider (0: the network's) and the China profile (0: off).
 */
public final class CarrierConfigDefaults {
    public static final Map<String, String> DEFAULT_CONFIGS;

    static {
        Map<String, String> defaults = new HashMap<>();
        defaults.put("rcs_capability_provider", "0");
        defaults.put("china_profile", "0");
        DEFAULT_CONFIGS = Collections.unmodifiableMap(defaults);
    }

    private static final CarrierConfigDefaults INSTANCE = new CarrierConfigDefaults();

    private Context context;

    private CarrierConfigDefaults() {
    }

    public static CarrierConfigDefaults getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The carrier's value of the setting, else its default, else the fallback given. */
    public synchronized String getValue(String name, String fallback) {
        if (name == null) {
            return fallback;
        }
        CarrierConfigManager manager = context == null ? null : context.getSystemService(CarrierConfigManager.class);
        PersistableBundle config = manager == null ? null : manager.getConfig();
        String value = config == null ? null : config.getString(name);
        if (value == null) {
            value = DEFAULT_CONFIGS.get(name);
        }
        return value == null ? fallback : value;
    }
}
