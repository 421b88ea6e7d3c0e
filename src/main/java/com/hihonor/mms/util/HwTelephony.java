package com.hihonor.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SubscriptionManager;

/**
 * The SIM state broadcasts of the telephony service.
 */
public final class HwTelephony {
    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    private static final String EXTRA_SIM_STATE = "ss";
    private static final String EXTRA_PHONE = "phone";

    /** SIM state values of the broadcast ("ss"). */
    private static final String STATE_ABSENT = "ABSENT";
    private static final String STATE_READY = "READY";
    private static final String STATE_LOADED = "LOADED";

    private HwTelephony() {
    }

    /**
     * Hears the SIM of a slot (phoneId) go away or reset, or change state.
     */
    public interface SimStateCallback {
        void onSimStateReset(int phoneId);

        void onSimStateChanged(int phoneId, int simState);
    }

    /**
     * Registers a receiver of the SIM state broadcast that calls the callback; the caller
     * unregisters the receiver returned.
     */
    public static BroadcastReceiver registerSimStateReceiver(Context context, SimStateCallback callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (intent == null || !ACTION_SIM_STATE_CHANGED.equals(intent.getAction())) {
                    return;
                }
                int phoneId = intent.getIntExtra(EXTRA_PHONE,
                        intent.getIntExtra(SubscriptionManager.EXTRA_SLOT_INDEX, 0));
                String state = intent.getStringExtra(EXTRA_SIM_STATE);
                if (state == null || STATE_ABSENT.equals(state)) {
                    callback.onSimStateReset(phoneId);
                } else {
                    callback.onSimStateChanged(phoneId, toSimState(state));
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ACTION_SIM_STATE_CHANGED), Context.RECEIVER_EXPORTED);
        return receiver;
    }

    /** The state as TelephonyManager names it: ready (5) once the card is ready or loaded, else unknown (0). */
    private static int toSimState(String state) {
        return STATE_READY.equals(state) || STATE_LOADED.equals(state)
                ? android.telephony.TelephonyManager.SIM_STATE_READY : android.telephony.TelephonyManager.SIM_STATE_UNKNOWN;
    }
}
