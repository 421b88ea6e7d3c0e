package com.android.mms.transaction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPowerManager;


/** Job 14: while a mass SMS is sent the phone stays awake after screen-off, at most one hour. */
@RunWith(RobolectricTestRunner.class)
public class MassSmsWakeLockManagerTest {
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // The manager is a process-wide singleton; each test starts from a fresh one bound to
        // this test's application.
        ReflectionHelpers.setStaticField(MassSmsWakeLockManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
        shadowOf(app).grantPermissions("com.hihonor.mms.permission.ALARM_TIMEOUT_RECEIVE_PERMISSION");
        MassSmsWakeLockManager.getInstance().registerReceivers();
        sendAndRun(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }

    private void sendAndRun(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffKeepsTheLockUntilUnlockOrTheHourAlarm() {
        MassSmsWakeLockManager.getInstance().setWakeOnScreenOff(true);
        sendAndRun(new Intent(Intent.ACTION_SCREEN_OFF));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        assertTrue(lock.isHeld());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        sendAndRun(new Intent(Intent.ACTION_USER_PRESENT));
        assertFalse(lock.isHeld());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // The one-hour timeout alarm releases the lock when the screen stays off.
        sendAndRun(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(lock.isHeld());
        sendAndRun(new Intent("com.hihonor.mms.alarm_timeout").setPackage(app.getPackageName()));
        assertFalse(lock.isHeld());
    }

    @Test
    public void noLockWhilePluggedInOrWhenNotAsked() {
        sendAndRun(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(ShadowPowerManager.getLatestWakeLock());

        MassSmsWakeLockManager.getInstance().setWakeOnScreenOff(true);
        sendAndRun(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED,
                BatteryManager.BATTERY_PLUGGED_AC));
        sendAndRun(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
