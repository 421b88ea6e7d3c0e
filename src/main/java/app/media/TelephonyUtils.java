/*
 * Reads the device's line-1 phone number and SIM state through TelephonyManager and the vendor
 * multi-SIM manager. Both managers are created lazily from AppContextHolder and cached in static
 * fields. Whether the device is multi-SIM is decided once, when the class loads, and it picks
 * which lookup getCurrentSimNumber uses.
 */
package app.media;

import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.rcs.api.AppContextHolder;
import app.rcs.api.RcsConfig;

import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.android.telephony.TelephonyManagerEx;

public class TelephonyUtils {
    private static MSimTelephonyManager msimTelephonyManager;
    /**
     * Computed during class initialization, which already calls getTelephonyManager and
     * getMSimTelephonyManager. The later telephonyManager field has no initializer, so the
     * instance cached here survives; adding "= null" to it would discard that instance. The ||
     * skips the MSim check when the first check is true.
     */
    private static final boolean isMultiSim = isMultiSimEnabledEx() || isMultiSimEnabledMSim();
    private static TelephonyManager telephonyManager;

    /**
     * On multi-SIM devices the slot comes from the default data subscription, normalized by
     * RcsConfig. Otherwise it uses the single-SIM lookup.
     */
    public static String getCurrentSimNumber() {
        if (isMultiSim) {
            int normalizedSlot = RcsConfig.getNormalizedSlot(SubscriptionManager.getDefaultDataSubscriptionId());
            LogUtils.logVerboseFormat("TelephonyUtils", "getCurrentSimNumber for %{public}d", Integer.valueOf(normalizedSlot));
            return getLine1NumberBySlot(normalizedSlot);
        }
        return getLine1Number();
    }

    public static String getLine1NumberBySlot(int slotId) {
        return getMSimTelephonyManager().getLine1Number(slotId);
    }

    private static MSimTelephonyManager getMSimTelephonyManager() {
        if (msimTelephonyManager == null) {
            msimTelephonyManager = MSimTelephonyManager.from(AppContextHolder.getContext());
        }
        return msimTelephonyManager;
    }

    /**
     * When TelephonyManager returns null, slot 0 of the multi-SIM manager is tried instead.
     */
    public static String getLine1Number() {
        String line1Number = getTelephonyManager().getLine1Number();
        return line1Number == null ? getLine1NumberBySlot(0) : line1Number;
    }

    private static TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager = AppContextHolder.getContext().getSystemService(TelephonyManager.class);
        }
        return telephonyManager;
    }

    private static boolean isMultiSimEnabledEx() {
        return TelephonyManagerEx.isMultiSimEnabled(getTelephonyManager());
    }

    private static boolean isMultiSimEnabledMSim() {
        return getMSimTelephonyManager().isMultiSimEnabled();
    }

    /**
     * True only when a TelephonyManager is available and reports SIM_STATE_READY.
     */
    public static boolean isSimReady() {
        TelephonyManager manager = getTelephonyManager();
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
