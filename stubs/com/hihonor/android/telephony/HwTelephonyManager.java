// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.HwTelephonyManager: telephony
// facts from the Android TelephonyManager, SubscriptionManager and system properties. A virtual SIM
// (vsim) is a vendor service: it is there when the property ro.radio.vsim_support says so.
package com.hihonor.android.telephony;

import android.content.Context;
import android.os.SystemProperties;
import android.telecom.PhoneAccount;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HwTelephonyManager {
    /** The MCC/MNC pairs of China Telecom SIM cards. */
    private static final List<String> CT_OPERATORS = Arrays.asList("46003", "46005", "46011", "46012", "45502", "45507");

    private static final HwTelephonyManager INSTANCE = new HwTelephonyManager();

    public static HwTelephonyManager getDefault() {
        return INSTANCE;
    }

    /** The slot of the default data subscription, 0 when there is none. */
    public int getDefault4GSlotId() {
        int slot = SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
        return slot < 0 ? 0 : slot;
    }

    public boolean isCTSimCard(int slotId) {
        TelephonyManager tm = SlotTelephony.forSlot(SlotTelephony.context(), slotId);
        return tm != null && CT_OPERATORS.contains(tm.getSimOperator());
    }



    /** The number that the IMS network gave the slot's SIM; here the SIM's line 1 number. */
    public String getLine1NumberFromImpu(int slotId) {
        TelephonyManager tm = SlotTelephony.forSlot(SlotTelephony.context(), slotId);
        return tm == null ? null : tm.getLine1Number();
    }

    public boolean isEuicc(int slotId) {
        SubscriptionInfo info = SlotTelephony.info(SlotTelephony.context(), slotId);
        return info != null && info.isEmbedded();
    }

    public boolean isPlatformSupportVsim(int type) {
        return SystemProperties.getBoolean("ro.radio.vsim_support", false);
    }

    public boolean isVSimEnabled() {
        return isPlatformSupportVsim(0) && SystemProperties.getBoolean("persist.radio.vsim_enabled", false);
    }

    public int getVSimOccupiedSubId() {
        return isVSimEnabled() ? SystemProperties.getInt("persist.radio.vsim_occupied_sub", -1) : -1;
    }

    public boolean isMTKPlatform() {
        return platform().startsWith("mt");
    }

    public boolean isQcomPlatform() {
        String platform = platform();
        return platform.startsWith("msm") || platform.startsWith("sdm") || platform.startsWith("sm")
                || platform.startsWith("qcom") || platform.startsWith("kona") || platform.startsWith("lahaina");
    }

    public boolean isImsRegistered() {
        TelephonyManager tm = SlotTelephony.manager(SlotTelephony.context());
        return tm != null && tm.isImsRegistered();
    }

    public static boolean isWifiCallingAvailable() {
        TelephonyManager tm = SlotTelephony.manager(SlotTelephony.context());
        return tm != null && tm.isWifiCallingAvailable();
    }

    public static int getSubIdForPhoneAccount(PhoneAccount account) {
        Context context = SlotTelephony.context();
        TelephonyManager tm = SlotTelephony.manager(context);
        if (account == null || tm == null) {
            return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        }
        return tm.getSubscriptionId(account.getAccountHandle());
    }

    private static String platform() {
        return SystemProperties.get("ro.board.platform", "").toLowerCase(Locale.ROOT);
    }
}
