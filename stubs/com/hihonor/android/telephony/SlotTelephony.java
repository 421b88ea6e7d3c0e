// Part of the stand-ins for the vendor platform SDK's com.hihonor.android.telephony: maps a SIM slot to
// the TelephonyManager and subscription that serve it, through the Android SubscriptionManager.
package com.hihonor.android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

final class SlotTelephony {
    private SlotTelephony() {
    }

    static Context context() {
        return ActivityThread.currentApplication();
    }

    static TelephonyManager manager(Context context) {
        return context == null ? null : context.getSystemService(TelephonyManager.class);
    }

    static SubscriptionInfo info(Context context, int slotId) {
        SubscriptionManager sm = context == null ? null : context.getSystemService(SubscriptionManager.class);
        return sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slotId);
    }

    /** The manager of the subscription in the slot; the default one serves the default slot when no subscription is listed. */
    static TelephonyManager forSlot(Context context, int slotId) {
        TelephonyManager tm = manager(context);
        if (tm == null) {
            return null;
        }
        SubscriptionInfo info = info(context, slotId);
        if (info != null) {
            return tm.createForSubscriptionId(info.getSubscriptionId());
        }
        int defaultSlot = SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultSubscriptionId());
        return slotId == Math.max(defaultSlot, 0) ? tm : null;
    }
}
