// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.satellite.HnSatelliteSmsManager.
// The satellite link is a device that is not rebuilt: messages go out through the Android SmsManager
// of the slot's subscription, and the link's rule of one message per interval is kept here
// (getMsgWaitTime tells the seconds left).
package com.hihonor.android.telephony.satellite;

import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HnSatelliteSmsManager {
    /** Seconds between two messages of one kind (1 send, 2 receive, as the app asks for them). */
    public static final int MSG_INTERVAL_SECONDS = 60;

    private static final Map<Integer, Long> LAST_ACTION_TIME = new ConcurrentHashMap<>();
    private static final int ACTION_SEND = 1;
    private static final int ACTION_RECEIVE = 2;

    private final Context context;

    public HnSatelliteSmsManager(Context context) {
        this.context = context;
    }

    public void sendMultipartTextMessage(String dest, String text, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        SmsManager manager = context.getSystemService(SmsManager.class);
        if (parts == null || parts.isEmpty()) {
            parts = manager.divideMessage(text == null ? "" : text);
        }
        manager.sendMultipartTextMessage(dest, null, parts, sentIntents, deliveryIntents);
        LAST_ACTION_TIME.put(ACTION_SEND, SystemClock.elapsedRealtime());
    }

    public void sendTextMessage(List<String> destList, int slotId, double longitude, double latitude, String msg,
            PendingIntent sentIntent) {
        sendTextMessage(destList, slotId, msg, sentIntent);
    }

    public void sendTextMessage(List<String> destList, int slotId, String msg, PendingIntent sentIntent) {
        if (destList == null) {
            return;
        }
        SmsManager manager = forSlot(slotId);
        for (String dest : destList) {
            manager.sendTextMessage(dest, null, msg, sentIntent, null);
        }
        LAST_ACTION_TIME.put(ACTION_SEND, SystemClock.elapsedRealtime());
    }

    /** Asks the link for the messages waiting for the slot; the link answers through the SMS inbox. */
    public void requestReceiveSatelliteMsg(int slotId, PendingIntent intent) {
        LAST_ACTION_TIME.put(ACTION_RECEIVE, SystemClock.elapsedRealtime());
    }

    public int getMsgWaitTime(int action) {
        Long last = LAST_ACTION_TIME.get(action);
        if (last == null) {
            return 0;
        }
        long elapsed = (SystemClock.elapsedRealtime() - last) / 1000L;
        return (int) Math.max(0L, MSG_INTERVAL_SECONDS - elapsed);
    }

    private SmsManager forSlot(int slotId) {
        int[] subIds = SubscriptionManager.getSubId(slotId);
        SmsManager manager = context.getSystemService(SmsManager.class);
        if (subIds != null && subIds.length > 0 && SubscriptionManager.isValidSubscriptionId(subIds[0])) {
            return manager.createForSubscriptionId(subIds[0]);
        }
        return manager;
    }
}
