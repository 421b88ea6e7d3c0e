/*
 * Schedules a wake-up alarm per SIM slot that closes SMS anti-sniffing when it fires, and resets
 * the manager's record time when the device is unlocked. One shared receiver instance, guarded by
 * a lock, listens for the system unlock broadcast and a permission-protected relay broadcast.
 * registerBroadcast must run before unlocks are seen, and unregisterBroadcast undoes it. When a
 * secondary user unlocks, the receiver relays a broadcast to the owner user, and the owner's
 * receiver performs the reset.
 */
package com.hihonor.mms.util.antisniffing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.mms.MmsApp;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.cspcommon.CspLog;

import config.BuildFlags;

import sms.antisniffing.SmsAntiSniffingManager;

import safe.util.SafeInterfaceUtils;

public class SmsAntiSniffingReceiver extends BroadcastReceiver {
    private static final String TAG = "SmsAntiSniffingReceiver";

    /**
     * Serializes register and unregister so that concurrent calls cannot register twice or
     * unregister an instance that is already gone.
     */
    private static final Object lock = new Object();

    /**
     * Null means nothing is registered; both register and unregister check it so that at most one
     * instance is registered at a time.
     */
    private static SmsAntiSniffingReceiver receiver;

    /**
     * cancelAntiSniffingTimer
     *
     * @param slotId slot id
     */
    public static void cancelAntiSniffingTimer(int slotId) {
        CspLog.logFormat(TAG, "cancelAntiSniffingTimer slotId: %{public}s", slotId);
        Context context = MmsApp.getApplication().getApplicationContext();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // Cancel matches by the action, component, package and request code built in
        // getAlarmPendingIntent, so only this slot's alarm is removed.
        alarmManager.cancel(getAlarmPendingIntent(slotId));
    }

    /**
     * Cancels the timer of both SIM slots, 0 and 1.
     */
    public static void cancelAllTimers() {
        cancelAntiSniffingTimer(0);
        cancelAntiSniffingTimer(1);
    }

    private static PendingIntent getAlarmPendingIntent(int slotId) {
        Context context = MmsApp.getApplication().getApplicationContext();
        Intent intent = new Intent("com.hihonor.mms.action.ANTI_ALARM_TIMER", null, context,
                SmsAntiSniffingReceiver.class);
        intent.putExtra("slot_id", slotId);
        intent.setPackage(context.getPackageName());

        // The slot id is the request code, which keeps the PendingIntents for slot 0 and slot 1
        // distinct; extras don't count when intents are matched, so without it one slot's alarm
        // would replace the other's.
        return PendingIntent.getBroadcast(context, slotId, intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * start listen USER_PRESENT broadcast
     */
    public static void registerBroadcast() {
        SmsAntiSniffingManager.checkSmsAntiSniffingCap(0);
        if (!SmsAntiSniffingManager.isSupported()) {
            CspLog.i(TAG, "not support sms anti sniffing, do not register.");
            return;
        }
        synchronized (lock) {
            // Returning early keeps a repeated call from registering a second instance.
            if (receiver != null) {
                return;
            }
            Context context = MmsApp.getApplication().getApplicationContext();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            receiver = new SmsAntiSniffingReceiver();
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            // Listening antiSniffing broadcast
            filter = new IntentFilter();
            filter.addAction("com.hihonor.mms.action.ANTI_SECONDARY_USER_PRESENT");
            String sendPermission = "com.hihonor.mms.permission.ANTI_SNIFFING";
            // This reuses the same instance; only senders holding this permission can deliver the
            // broadcast, which is the permission sendSecondaryUserPresent sends with.
            context.registerReceiver(receiver, filter, sendPermission, null,
                    Context.RECEIVER_EXPORTED);
            CspLog.logFormat(TAG, "registerBroadcast receiver: %{public}s", receiver);
        }
    }

    private static void sendSecondaryUserPresent(Context context) {
        if (!SmsAntiSniffingManager.canResetRecordTime()) {
            return;
        }
        Intent intent = new Intent("com.hihonor.mms.action.ANTI_SECONDARY_USER_PRESENT");
        intent.setPackage(context.getPackageName());
        // The broadcast targets the owner user rather than the current one, so the owner's
        // receiver performs the reset.
        context.sendBroadcastAsUser(intent, UserHandleEx.OWNER,
                "com.hihonor.mms.permission.ANTI_SNIFFING");
    }

    /**
     * start sms anti-sniffing
     *
     * @param slotId    slot id
     * @param delayTime delay time
     */
    public static void startAntiSniffing(int slotId, long delayTime) {
        CspLog.logFormat(TAG, "start sms anti-sniffing, slotId: %{public}s ,delayTime: %{public}s",
                slotId, delayTime);
        Context context = MmsApp.getApplication().getApplicationContext();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // With RTC_WAKEUP, delayTime is an absolute wall-clock time in milliseconds, not an
        // offset; a value such as 60000 lies in the past, so the alarm fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, delayTime, getAlarmPendingIntent(slotId));
    }

    /**
     * stop listen USER_PRESENT broadcast
     */
    public static void unregisterBroadcast() {
        if (!SmsAntiSniffingManager.isSupported()) {
            CspLog.i(TAG, "not support sms anti sniffing, do not unregister.");
            return;
        }
        synchronized (lock) {
            if (receiver == null) {
                return;
            }
            // One call removes both filters that were registered with this instance.
            MmsApp.getApplication().getApplicationContext().unregisterReceiver(receiver);
            CspLog.logFormat(TAG, "unregisterBroadcast receiver: %{public}s", receiver);
            // Clearing the field lets a later registerBroadcast register again.
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            CspLog.d(TAG, "onReceive intent or context is null.");
            return;
        }
        String action = intent.getAction();
        CspLog.logFormat(TAG, "receive broad cast action: %{public}s", action);
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            boolean isSecondaryUser = BuildFlags.isSecondaryUser();
            CspLog.logFormat(TAG, "current user is secondary user: %{public}s.", isSecondaryUser);
            // A secondary user does not reset the record time itself; it asks the owner to do it.
            if (isSecondaryUser) {
                // for unlock secondary user
                sendSecondaryUserPresent(context);
            } else {
                // for unlock owner
                SmsAntiSniffingManager.resetRecordTimeWhenUserPresent();
            }
        } else if ("com.hihonor.mms.action.ANTI_ALARM_TIMER".equals(action)) {
            // If the extra is missing, the slot falls back to 0.
            int slotId = SafeInterfaceUtils.getIntentIntExtra(intent, "slot_id", 0);
            CspLog.logFormat(TAG, "alarm timer slotId: %{public}s.", slotId);
            SmsAntiSniffingManager.closeSmsAntiSniffing(slotId, "timer");
        } else if ("com.hihonor.mms.action.ANTI_SECONDARY_USER_PRESENT".equals(action)) {
            boolean isSecondaryUser = BuildFlags.isSecondaryUser();
            CspLog.logFormat(TAG, "current user is secondary user: %{public}s.", isSecondaryUser);
            // Only the owner acts on the relayed broadcast; a secondary user that receives it
            // ignores it.
            if (!isSecondaryUser) {
                // for unlock secondary user
                SmsAntiSniffingManager.resetRecordTimeWhenUserPresent();
            }
        } else {
            CspLog.i(TAG, "onReceive intent error.");
        }
    }
}
