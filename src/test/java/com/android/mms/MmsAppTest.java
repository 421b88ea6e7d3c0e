package com.android.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MmsAppTest {
    /** Starting the app reads the messaging configuration and schedules the daily clean-up. */
    @Test
    public void startReadsTheConfigurationAndSchedulesTheDailyCleanUp() {
        MmsApp app = (MmsApp) RuntimeEnvironment.getApplication();
        assertSame(app, MmsApp.getApplication());
        assertTrue(MmsConfig.isInitialized());
        assertEquals(300 * 1024, MmsConfig.getMaxMessageSize());
        boolean scheduled = false;
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            scheduled |= job.getId() == 7 && job.isPeriodic();
        }
        assertTrue(scheduled);
    }

    /** The activity in front is the one whose theme drawables use, until it is destroyed. */
    @Test
    public void availableActivityFollowsTheActivityInFront() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().resume();
        assertSame(controller.get(), MmsApp.getAvailableActivity());
        controller.pause().stop().destroy();
        assertNull(MmsApp.getAvailableActivity());
    }

    /** A setting changed at run time outlives a reload of the configuration file. */
    @Test
    public void runtimeSettingSurvivesRefresh() {
        boolean before = MmsConfig.isSimpleMode();
        MmsConfig.setSimpleModeEnabled(!before);
        MmsConfig.refreshConfig();
        assertEquals(!before, MmsConfig.isSimpleMode());
    }
}
