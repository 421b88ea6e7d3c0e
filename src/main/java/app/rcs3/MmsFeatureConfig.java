/*
 * Reads three on/off feature switches, two from MmsConfig and one from the msc.config.cota system
 * property. Each one is false when it is not set.
 */
package app.rcs3;

import com.android.mms.MmsConfig;
import com.hihonor.android.os.SystemPropertiesEx;

public class MmsFeatureConfig {
    public static boolean isRoamingNationalAsLocal() {
        return MmsConfig.getBoolean("configRoamingNationalAsLocal", false);
    }

    public static boolean isCotaEnabled() {
        return SystemPropertiesEx.getBoolean("msc.config.cota", false);
    }

    public static boolean isSaveMmsEmailAddress() {
        return MmsConfig.getBoolean("enableSaveMmsEmailAdress", false);
    }
}
