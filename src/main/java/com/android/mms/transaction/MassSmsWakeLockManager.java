/*
 * Keeps the CPU awake with a partial wake lock after the screen turns off, and drops the lock when
 * the user unlocks, when a one-hour alarm fires, or when releaseWakeLock is called directly. A
 * single lazily created instance, built from the application context, owns the wake lock, the
 * alarm and two broadcast receivers; the static receivers reach it through getInstance.
 * registerReceivers must run first so that screen-off, user-present and battery-change broadcasts
 * arrive. A screen-off only requests the lock after setWakeOnScreenOff(true), and no lock is taken
 * while the battery reports that it is plugged in.
 */
package com.android.mms.transaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import safe.util.SafeInterfaceUtils;

public class MassSmsWakeLockManager {
    /**
     * The alarm timeout receiver
     */
    private static class AlarmTimeoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            CspLog.i(TAG, "onReceive action : " + action);
            // Only the private alarm action releases the lock here; the alarm's PendingIntent
            // sends this action RELEASE_WAKE_LOCK_TIME after requestWakeLock scheduled it.
            if (RELEASE_WAKE_LOCK_ACTION.equals(action)) {
                MassSmsWakeLockManager.getInstance().releaseWakeLock();
            }
        }
    }

    /**
     * The screen state and battery plug state receiver.
     */
    private static class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            CspLog.i(TAG, "onReceive action : " + action);
            MassSmsWakeLockManager manager = MassSmsWakeLockManager.getInstance();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen-off takes the lock only when a caller has enabled wakeOnScreenOff;
                // otherwise the broadcast is ignored.
                if (manager.isWakeOnScreenOff()) {
                    manager.requestWakeLock();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Once the user unlocks the device, there is no need to stay awake, so the lock is
                // released and the pending alarm is cancelled.
                manager.releaseWakeLock();
            } else {
                // The remaining filtered action is ACTION_BATTERY_CHANGED. For example,
                // EXTRA_PLUGGED 0 gives false and any plug type gives true, while a missing extra
                // falls back to -1 and also counts as plugged.
                synchronized (stateLock) {
                    plugged = SafeInterfaceUtils
                            .getIntentIntExtra(intent, BatteryManager.EXTRA_PLUGGED, -1) != 0;
                }
            }
        }
    }

    private static final String TAG = "MassSmsWakeLockManager";

    private static final String RELEASE_WAKE_LOCK_ACTION = "com.hihonor.mms.alarm_timeout";

    /**
     * One hour: 1 × 60 × 60 × 1000 = 3,600,000 ms, added to the current wall-clock time when the
     * release alarm is scheduled.
     */
    private static final long RELEASE_WAKE_LOCK_TIME = 1 * 60 * 60 * 1000L;

    private static MassSmsWakeLockManager instance;

    private static final Object instanceLock = new Object();

    /**
     * Guards the static plugged flag, which the screen receiver writes and requestWakeLock reads.
     */
    private static final Object stateLock = new Object();

    private Context context;

    private AlarmManager alarmManager;

    private PendingIntent alarmIntent;

    private ScreenStateReceiver screenStateReceiver;

    private AlarmTimeoutReceiver alarmTimeoutReceiver;

    private IntentFilter screenStateFilter;

    private IntentFilter alarmTimeoutFilter;

    private PowerManager.WakeLock wakeLock;

    private boolean wakeOnScreenOff;

    /**
     * Stops a second registration, and stops unregistering receivers that were never registered.
     */
    private boolean receiversRegistered;

    /**
     * True while a release alarm is pending. scheduleAlarm skips rescheduling while it is set, so
     * repeated requests keep the first deadline; cancelAlarm does nothing while it is clear.
     */
    private boolean alarmScheduled;

    /**
     * Starts false, so until the first battery broadcast arrives, requestWakeLock treats the
     * device as unplugged.
     */
    private static boolean plugged;

    private MassSmsWakeLockManager(Context context) {
        this.context = context;
        this.screenStateReceiver = new ScreenStateReceiver();
        this.alarmTimeoutReceiver = new AlarmTimeoutReceiver();
        // With a null context, no system objects are created, and registerReceivers,
        // requestWakeLock and the alarm helpers return early.
        if (this.context != null) {
            this.alarmManager = this.context.getSystemService(AlarmManager.class);
            // The same PendingIntent (request code 0) is used both to schedule and to cancel, so
            // cancelAlarm matches the alarm that scheduleAlarm set.
            this.alarmIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(RELEASE_WAKE_LOCK_ACTION), PendingIntent.FLAG_IMMUTABLE);
            this.screenStateFilter = new IntentFilter();
            this.screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            this.screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
            this.screenStateFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            this.alarmTimeoutFilter = new IntentFilter(RELEASE_WAKE_LOCK_ACTION);
        }
    }

    private void cancelAlarm() {
        if (this.alarmManager == null || !this.alarmScheduled) {
            return;
        }
        this.alarmManager.cancel(this.alarmIntent);
        this.alarmScheduled = false;
    }

    public static MassSmsWakeLockManager getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                // Built from the application context on the first call under instanceLock; every
                // later call returns the same object.
                instance = new MassSmsWakeLockManager(MmsApp.getApplication()
                        .getApplicationContext());
            }
            return instance;
        }
    }

    private boolean isWakeOnScreenOff() {
        return this.wakeOnScreenOff;
    }

    private void scheduleAlarm() {
        if (alarmManager == null || alarmScheduled) {
            return;
        }
        // RTC_WAKEUP with setAndAllowWhileIdle lets the release alarm fire while the device sleeps
        // or is idle, so a held lock is dropped at most one hour after it was first requested.
        alarmManager
                .setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + RELEASE_WAKE_LOCK_TIME, alarmIntent);
        alarmScheduled = true;
    }

    public void registerReceivers() {
        if (this.context == null || receiversRegistered) {
            return;
        }
        this.context.registerReceiver(screenStateReceiver, screenStateFilter,
                Context.RECEIVER_EXPORTED);
        // The alarm receiver is registered as not exported and with a receive permission, while
        // the screen receiver is exported to get the system broadcasts it filters.
        this.context.registerReceiver(alarmTimeoutReceiver, alarmTimeoutFilter,
                "com.hihonor.mms.permission.ALARM_TIMEOUT_RECEIVE_PERMISSION", null,
                Context.RECEIVER_NOT_EXPORTED);
        receiversRegistered = true;
    }

    public void releaseWakeLock() {
        CspLog.i(TAG, "releaseWakeLock");
        // The release is skipped when no lock was ever created or none is held, but the alarm is
        // cancelled in every case.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        cancelAlarm();
    }

    public void requestWakeLock() {
        CspLog.i(TAG, "requestWakeLock");
        synchronized (stateLock) {
            // While charging, the method returns before it creates or touches the lock or the
            // alarm.
            if (plugged) {
                return;
            }
        }
        if (this.context == null) {
            return;
        }
        if (this.wakeLock == null) {
            PowerManager powerManager = this.context.getSystemService(PowerManager.class);
            if (powerManager != null) {
                this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        TAG);
                // Not reference counted, so one release drops the lock however many times acquire
                // ran.
                this.wakeLock.setReferenceCounted(false);
            }
        }
        if (this.wakeLock == null) {
            return;
        }
        // Any lock already held is released before acquiring again, and the alarm is only
        // scheduled if none is pending, so the deadline stays one hour after the first request.
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        // acquire() is given no timeout here; the scheduled alarm, the user-present broadcast or a
        // direct releaseWakeLock call releases it.
        this.wakeLock.acquire();
        scheduleAlarm();
    }

    public void setWakeOnScreenOff(boolean wakeOnScreenOff) {
        this.wakeOnScreenOff = wakeOnScreenOff;
    }

    public void unregisterReceivers() {
        // Both receivers are unregistered together, just as registerReceivers registers them
        // together.
        if (this.context != null && receiversRegistered) {
            this.context.unregisterReceiver(screenStateReceiver);
            this.context.unregisterReceiver(alarmTimeoutReceiver);
            receiversRegistered = false;
        }
    }
}
