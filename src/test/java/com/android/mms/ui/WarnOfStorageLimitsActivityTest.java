package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class WarnOfStorageLimitsActivityTest {
    /** From the start: with 4 MB free the conversation list warns that the storage runs low. */
    @Test
    public void lowStorageIsWarnedOfFromTheStart() throws Exception {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1024, 1024, 1024);
        Activity list = StartApp.launch().get();

        Intent started = null;
        for (int i = 0; i < 40 && started == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            started = shadowOf(list).getNextStartedActivity();
        }
        assertEquals(WarnOfStorageLimitsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void warningLeadsToTheMessagingSettings() {
        WarnOfStorageLimitsActivity activity =
                Robolectric.buildActivity(WarnOfStorageLimitsActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagingPreferenceActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
