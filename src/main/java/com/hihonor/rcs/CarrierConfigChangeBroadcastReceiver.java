package com.hihonor.rcs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a change of the carrier's RCS configuration (parsed by CaasCarrierConfigChangeReceiver) on
 * to the screens that listen for it.
 */
public class CarrierConfigChangeBroadcastReceiver {
    /**
     * Hears a carrier config change; rcsStatusChanged tells whether RCS was switched on or off by it.
     */
    public interface CarrierConfigListener {
        void onChange(boolean rcsStatusChanged);
    }

    private static final List<CarrierConfigListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(CarrierConfigListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(CarrierConfigListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * Tells every listener that the config changed, and whether the RCS enabler changed with it.
     */
    public static void setRcsEnabled(boolean isRcsEnableChanged) {
        for (CarrierConfigListener listener : LISTENERS) {
            listener.onChange(isRcsEnableChanged);
        }
    }
}
