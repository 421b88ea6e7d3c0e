// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.HwSmsInterceptionListenerEx: the
// telephony side keeps the registered listeners per SIM slot and asks them, through
// interceptSmsDeliver, before it delivers an incoming SMS (the host stand-in that receives SMS calls
// it).
package com.hihonor.android.telephony;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HwSmsInterceptionListenerEx {
    public static final int INTERCEPTED = 1;

    private static final Map<Integer, List<HwSmsInterceptionListenerEx>> LISTENERS = new ConcurrentHashMap<>();

    private final HwSmsInterceptionCallBack callBack;

    public HwSmsInterceptionListenerEx(HwSmsInterceptionCallBack callBack) {
        this.callBack = callBack;
    }

    public void registerListener(int slotId) {
        List<HwSmsInterceptionListenerEx> list = LISTENERS.computeIfAbsent(slotId, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(this)) {
            list.add(this);
        }
    }

    public void unregisterListener(int slotId) {
        List<HwSmsInterceptionListenerEx> list = LISTENERS.get(slotId);
        if (list != null) {
            list.remove(this);
        }
    }

    /** Asks the listeners of the slot about an incoming SMS; true when one of them blocks it. */
    public static boolean interceptSmsDeliver(int slotId, Bundle bundle) {
        List<HwSmsInterceptionListenerEx> list = LISTENERS.get(slotId);
        for (HwSmsInterceptionListenerEx listener : list == null ? new ArrayList<HwSmsInterceptionListenerEx>() : list) {
            if (listener.callBack != null && listener.callBack.handleSmsDeliverAction(bundle) == INTERCEPTED) {
                return true;
            }
        }
        return false;
    }
}
