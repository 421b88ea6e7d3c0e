package com.hihonor.mms.appfeature.rcs.chatbot.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;

import app.rcs.api.AppContextHolder;

import com.hihonor.mms.appfeature.rcs.chatbot.MaapRequestImpl;
import com.hihonor.mms.appfeature.rcs.chatbot.SpecificChatbotManager;
import com.hihonor.mms.appfeature.rcs.chatbot.db.MaapDatabases;
import com.hihonor.mms.appfeature.rcs.chatbot.db.SpecificChatbotsDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Collections;

/** Job 22: the timer that renews the operator's lists of critical and blocked chatbots. */
@RunWith(RobolectricTestRunner.class)
public class SpecificChatbotTimerReceiverTest {
    /** The database helper and the timer's manager are one per process; each test has its own. */
    @Before
    @After
    public void freshSingletons() throws Exception {
        MaapDatabases.reset();
        Field manager = SpecificChatbotManager.class.getDeclaredField("sSpecificChatbotManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** While the stored lists are fresh no request is made: the timer is armed for their expiry, and re-armed when it fires. */
    @Test
    public void timerFollowsTheExpiryOfTheStoredLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        long inAnHour = System.currentTimeMillis() + 3600 * 1000L;
        SpecificChatbotsDatabase.getInstance().insertCritiralChatbots(
                Collections.singletonList("sip:bank@botplatform.example"), "v1", "max-age=3600", inAnHour);
        MaapRequestImpl.getInstance().requestSpecificChatbotList();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(inAnHour, alarm.getTriggerAtMs());

        long tomorrow = inAnHour + 24 * 3600 * 1000L;
        SpecificChatbotsDatabase.getInstance().updateAllSpecificChatbots("v2", tomorrow, "max-age=86400");
        alarm.operation.send();
        for (int i = 0; i < 50 && shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() != tomorrow; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(tomorrow, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
