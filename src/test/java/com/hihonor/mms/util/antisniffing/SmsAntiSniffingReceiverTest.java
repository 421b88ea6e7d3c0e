package com.hihonor.mms.util.antisniffing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.android.mms.transaction.SmsReceiver;
import com.android.mms.transaction.SmsTransactionTest;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.mms.service.SmsDeliverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Calendar;

import start.Host;

/**
 * Job 14 on a phone of the China region: verification texts that arrive on a 2G network at night
 * while the screen is locked switch the modem's anti-sniffing on, and its alarm switches it off.
 * The region is read once per process, so these tests get their own sandbox (the instrumented
 * package, which also hands the manager Robolectric's clock) and set it before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sms.antisniffing")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SmsAntiSniffingReceiverTest {
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        app = RuntimeEnvironment.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
        Host.installProviders();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperator("46000");
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // Two o'clock at night.
        Calendar night = Calendar.getInstance();
        night.setTimeInMillis(SystemClock.uptimeMillis());
        night.add(Calendar.DAY_OF_MONTH, night.get(Calendar.HOUR_OF_DAY) >= 2 ? 1 : 0);
        night.set(Calendar.HOUR_OF_DAY, 2);
        night.set(Calendar.MINUTE, 0);
        SystemClock.setCurrentTimeMillis(night.getTimeInMillis());
    }

    private void deliver(String text) throws Exception {
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        deliver.putExtra("pdus", new Object[] {SmsTransactionTest.deliverPdu("10690000", text)});
        deliver.putExtra("format", "3gpp");
        new SmsReceiver().onReceive(app, deliver);
        Robolectric.buildService(SmsDeliverService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** The modem's answers come on the reply thread; waits until the alarms are as expected. */
    private ShadowAlarmManager.ScheduledAlarm awaitAlarm(boolean present) throws InterruptedException {
        for (int i = 0; i < 100 && (shadowOf(alarms).peekNextScheduledAlarm() != null) != present; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    @Test
    public void secondCodeTextWithinThreeMinutesOpensAntiSniffingUntilItsAlarm() throws Exception {
        deliver("Your verification code is 482913");
        assertNull(awaitAlarm(false));

        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 90_000);
        long opened = SystemClock.uptimeMillis();
        deliver("Your verification code is 105577");
        ShadowAlarmManager.ScheduledAlarm alarm = awaitAlarm(true);
        assertTrue(alarm != null);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long delay = alarm.getTriggerAtMs() - opened;
        assertTrue("delay " + delay, delay >= 3_600_000 && delay < 5_400_000);

        // The alarm closes anti-sniffing, and the modem's answer ends the timer.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertNull(awaitAlarm(false));
    }

    @Test
    public void codeTextsAfterUserTurnsProtectionOffDoNotOpenAntiSniffing() throws Exception {
        PreferenceUtils.setVerifitionSmsProtectEnable(app, false);
        deliver("Your verification code is 482913");
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 90_000);
        deliver("Your verification code is 105577");
        assertNull(awaitAlarm(true));
    }
}
