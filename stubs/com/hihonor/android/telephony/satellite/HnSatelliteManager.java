// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.satellite.HnSatelliteManager. The
// satellite modem is a device that is not rebuilt: its state follows the Android setting
// Settings.Global.SATELLITE_MODE_ENABLED, its support mask comes from the property
// ro.config.hn_satellite_support_type, and the SIM of the satellite card slot
// (Settings.Global hn_satellite_card_slot) is the authorized one once it is ready.
package com.hihonor.android.telephony.satellite;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class HnSatelliteManager {
    public static final int AUTH_STATE_INVALID = -1;
    public static final int AUTH_STATE_AUTHORIZED = 1;
    public static final int AUTH_STATE_UNAUTHORIZED = 3;

    private static final String TAG = "HnSatelliteManager";
    private static final String SATELLITE_MODE_ENABLED = "satellite_mode_enabled";
    private static final String SATELLITE_CARD_SLOT = "hn_satellite_card_slot";
    private static final Map<HnSatelliteStateCallback, ContentObserver> OBSERVERS = new ConcurrentHashMap<>();

    private final Context context;

    public HnSatelliteManager(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void registerForSatelliteModemStateChanged(Executor executor, HnSatelliteStateCallback callback) {
        if (executor == null || callback == null) {
            return;
        }
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                notifyState(executor, callback);
            }
        };
        ContentObserver old = OBSERVERS.put(callback, observer);
        ContentResolver resolver = context.getContentResolver();
        if (old != null) {
            resolver.unregisterContentObserver(old);
        }
        resolver.registerContentObserver(Settings.Global.getUriFor(SATELLITE_MODE_ENABLED), false, observer);
        notifyState(executor, callback);
    }

    public void unregisterForSatelliteModemStateChanged(HnSatelliteStateCallback callback) {
        ContentObserver observer = callback == null ? null : OBSERVERS.remove(callback);
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /** The app tells the modem what it is doing (sending, receiving...); the modem only notes it. */
    public void notifySatelliteProcessState(int state) {
        Log.i(TAG, "satellite process state " + state);
    }

    public int getSatelliteSupportType() {
        return SystemProperties.getInt("ro.config.hn_satellite_support_type", 0);
    }

    public int getSatelliteAuthStateWithSlotId(int slotId) {
        if (getSatelliteSupportType() == 0) {
            return AUTH_STATE_INVALID;
        }
        int cardSlot = Settings.Global.getInt(context.getContentResolver(), SATELLITE_CARD_SLOT, 0);
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        boolean ready = tm != null && tm.getSimState(slotId) == TelephonyManager.SIM_STATE_READY;
        return slotId == cardSlot && ready ? AUTH_STATE_AUTHORIZED : AUTH_STATE_UNAUTHORIZED;
    }

    private void notifyState(Executor executor, HnSatelliteStateCallback callback) {
        boolean on = Settings.Global.getInt(context.getContentResolver(), SATELLITE_MODE_ENABLED, 0) != 0;
        HnSatelliteServiceState state = new HnSatelliteServiceState(
                on ? HnSatelliteServiceState.STATE_ON : HnSatelliteServiceState.STATE_OFF);
        executor.execute(() -> callback.onServiceStateChanged(state));
    }
}
