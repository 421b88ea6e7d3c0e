package com.hihonor.mms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Telephony;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.android.mms.MmsConfig;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SmartArchiveSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import start.Host;

/** Job 12: old notification messages of service numbers are deleted while the phone is idle. */
@RunWith(RobolectricTestRunner.class)
public class DeleteNotificationInfoJobServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private long receive(String address, long age) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, "from " + address);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis() - age);
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        values.put(Telephony.Sms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(app, address));
        Uri uri = app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    private boolean exists(long id) {
        try (Cursor cursor = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "_id=" + id, null, null)) {
            return cursor.getCount() == 1;
        }
    }

    private static JobParameters params(int jobId) {
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobId), ClassParameter.from(PersistableBundle.class, new PersistableBundle()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(android.net.Network.class, null));
    }

    /**
     * The app schedules the idle job when it starts; once the auto delete of the smart archive is
     * turned on, the job deletes the service numbers' messages older than a month, and only those.
     */
    @Test
    public void idleJobDeletesOldServiceMessagesOnceTurnedOn() throws Exception {
        Host.installProviders();
        JobInfo scheduled = app.getSystemService(JobScheduler.class).getPendingJob(7);
        assertEquals(DeleteNotificationInfoJobService.class.getName(), scheduled.getService().getClassName());
        assertTrue(scheduled.isRequireDeviceIdle());
        app.getSharedPreferences("mms_config", 0).edit().putString("serviceNumbers", "10086,1069-11").commit();
        MmsConfig.refreshConfig();
        long oldService = receive("10086", 40 * DateUtils.DAY_IN_MILLIS);
        long newService = receive("10086", DateUtils.HOUR_IN_MILLIS);
        long oldPerson = receive("5551234", 40 * DateUtils.DAY_IN_MILLIS);

        FragmentActivity settings = Robolectric.buildActivity(SmartArchiveSettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.mms_setting);
        SwitchPreference autoDelete = fragment.findPreference("pref_key_smart_archive_auto_delete");
        autoDelete.performClick();

        DeleteNotificationInfoJobService service =
                Robolectric.buildService(DeleteNotificationInfoJobService.class).create().get();
        assertTrue(service.onStartJob(params(7)));
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(20);
        }

        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(!exists(oldService));
        assertTrue(exists(newService));
        assertTrue(exists(oldPerson));
    }
}
