package com.hihonor.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.PersistableBundle;

import app.message.MessageUris;
import app.message.MessagingDatabase;

import app.recycle.ui.RecycleBinTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 16: the app schedules the purge of the recycle bin, which clears what was deleted over 30 days ago. */
@RunWith(RobolectricTestRunner.class)
public class DeleteRecycleJobServiceTest {
    private static List<String> bodies(Context context) {
        List<String> bodies = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MessageUris.recycleMessagesUri,
                new String[] {"body"}, null, null, null)) {
            while (cursor.moveToNext()) {
                bodies.add(cursor.getString(0));
            }
        }
        return bodies;
    }

    @Before
    public void setUp() throws Exception {
        RecycleBinTest.startWithEmptyBin();
    }

    @Test
    public void scheduledPurgeClearsMessagesBinnedOverThirtyDaysAgo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        boolean scheduled = false;
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            scheduled |= DeleteRecycleJobService.class.getName().equals(job.getService().getClassName());
        }
        assertTrue(scheduled);

        for (String body : new String[] {"Binned long ago", "Binned today"}) {
            ContentValues values = new ContentValues();
            values.put("address", "5551234");
            values.put("body", body);
            values.put("date", System.currentTimeMillis());
            context.getContentResolver().insert(MessageUris.recycleMessagesUri, values);
        }
        MessagingDatabase.getInstance(context).getWritableDatabase().execSQL(
                "UPDATE messages_tb SET delete_time = ? WHERE body = ?",
                new Object[] {System.currentTimeMillis() - 31L * 24 * 3600 * 1000, "Binned long ago"});

        DeleteRecycleJobService service = Robolectric.buildService(DeleteRecycleJobService.class).create().get();
        assertTrue(service.onStartJob(new JobParameters(null, null, 9, new PersistableBundle(),
                null, null, 0, false, false, false, null, null, null)));
        for (int i = 0; i < 40 && bodies(context).size() > 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(List.of("Binned today"), bodies(context));
    }

    /** A group chat message binned over 30 days ago is purged even when no other message has expired. */
    @Test
    public void scheduledPurgeClearsOldGroupMessageWhenNoOtherMessageExpired() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase database = MessagingDatabase.getInstance(context).getWritableDatabase();
        database.execSQL("INSERT INTO rcs_group_message (thread_id, address, body, delete_time) VALUES (?, ?, ?, ?)",
                new Object[] {5L, "+15550101", "Lunch at one", System.currentTimeMillis() - 31L * 24 * 3600 * 1000});

        DeleteRecycleJobService service = Robolectric.buildService(DeleteRecycleJobService.class).create().get();
        assertTrue(service.onStartJob(new JobParameters(null, null, 9, new PersistableBundle(),
                null, null, 0, false, false, false, null, null, null)));
        long left = 1;
        for (int i = 0; i < 40 && left > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            left = DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM rcs_group_message", null);
        }
        assertEquals(0, left);
    }
}
