// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.MSimTelephonyManager: per-slot
// telephony facts from the Android TelephonyManager and SubscriptionManager.
package com.hihonor.android.telephony;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class MSimTelephonyManager {
    private static MSimTelephonyManager sDefault;

    private final Context context;

    public MSimTelephonyManager(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized MSimTelephonyManager getDefault() {
        if (sDefault == null || sDefault.context == null) {
            sDefault = new MSimTelephonyManager(SlotTelephony.context());
        }
        return sDefault;
    }

    public static MSimTelephonyManager from(Context context) {
        return new MSimTelephonyManager(context);
    }

    public boolean isMultiSimEnabled() {
        TelephonyManager tm = SlotTelephony.manager(context);
        return tm != null && tm.getActiveModemCount() > 1;
    }



    public int getSimState(int slotId) {
        TelephonyManager tm = SlotTelephony.manager(context);
        return tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState(slotId);
    }

    public String getSimOperator() {
        TelephonyManager tm = SlotTelephony.manager(context);
        return tm == null ? "" : tm.getSimOperator();
    }

    public String getSimOperator(int slotId) {
        TelephonyManager tm = SlotTelephony.forSlot(context, slotId);
        return tm == null ? "" : tm.getSimOperator();
    }

    public String getNetworkOperator(int slotId) {
        TelephonyManager tm = SlotTelephony.forSlot(context, slotId);
        return tm == null ? "" : tm.getNetworkOperator();
    }

    public String getLine1Number(int slotId) {
        TelephonyManager tm = SlotTelephony.forSlot(context, slotId);
        return tm == null ? null : tm.getLine1Number();
    }

    public int getCallState(int slotId) {
        TelephonyManager tm = SlotTelephony.forSlot(context, slotId);
        return tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
    }

    public String getSimSerialNumber(int slotId) {
        TelephonyManager tm = SlotTelephony.forSlot(context, slotId);
        return tm == null ? null : tm.getSimSerialNumber();
    }

    public String getSubscriberId(int slotId) {
        TelephonyManager tm = SlotTelephony.forSlot(context, slotId);
        return tm == null ? null : tm.getSubscriberId();
    }
}
