/*
 * A periodic background job that purges expired messages from the recycle bin. scheduleAutoDelete
 * registers the job only when no pending job with the same id exists. When the job runs,
 * onStartJob hands the work to a background executor and returns true, so the job stays active
 * until runDeleteJob calls jobFinished.
 */
package com.hihonor.recycle;

import localsearch.BackgroundExecutor;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.hihonor.cspcommon.CspLog;

import app.sms.recycle.RecycleMessageCleaner;

public class DeleteRecycleJobService extends JobService {
    /**
     * This id is used both to schedule the job and to detect an existing pending job, so it must
     * not clash with the app's other job ids.
     */
    private static final int DELETE_MESSAGE_JOB_ID = 9;
    private static final String LOG_TAG = "DeleteNotificationInfoJobService";
    @Override
    public boolean onStartJob(final JobParameters parameters) {
        if (parameters == null) {
            return false;
        }
        // Returning true tells the scheduler that the work continues off the main thread and will
        // end with jobFinished.
        BackgroundExecutor.execute(() ->runDeleteJob(parameters));
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters parameters) {
        // Returning false means a run stopped early is not retried; the periodic schedule still
        // applies.
        return false;
    }

    public static void scheduleAutoDelete(final Context context) {
        if (context == null) {
            CspLog.d(LOG_TAG, "autoDeleteWhenIdle failed");
            return;
        }
        if (isJobScheduled(context)) {
            CspLog.d(LOG_TAG, "DeleteMessageJobService is on");
            return;
        }
        try {
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean("hn_business", true);
            extras.putBoolean("hn_only_screen_off_run", true);
            extras.putInt("hn_above_battery_level", 20);
            // The job runs once per 24 hours (86,400,000 ms) with a 12 hour flex window, only
            // while the device is charging, and it is persisted across reboots.
            JobInfo jobInfo = new JobInfo.Builder(DELETE_MESSAGE_JOB_ID, new ComponentName(
                    context.getPackageName(), DeleteRecycleJobService.class.getName()))
                    .setExtras(extras)
                    .setRequiresCharging(true)
                    .setPersisted(true)
                    .setPeriodic(24 * 60 * 60 * 1000L, 12 * 60 * 60 * 1000L)
                    .build();
            // A failed schedule call is only logged, so the job stays unscheduled until this
            // method is called again.
            context.getSystemService(JobScheduler.class).schedule(jobInfo);
        } catch (IllegalArgumentException ex) {
            CspLog.d(LOG_TAG, "No such service, but the service was registered in the manifest");
        }
    }

    private static boolean isJobScheduled(final Context context) {
        for (JobInfo jobInfo : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (jobInfo.getId() == DELETE_MESSAGE_JOB_ID) {
                return true;
            }
        }
        return false;
    }

    private void runDeleteJob(final JobParameters parameters) {
        CspLog.i(LOG_TAG, "in DELETE_MESSAGE_JOB_ID, onStartJob begin");
        RecycleMessageCleaner.cleanExpiredMessages();
        // Passing false reports the run as done with no retry, and the next periodic run follows
        // the normal schedule.
        jobFinished(parameters, false);
        CspLog.i(LOG_TAG, "in DELETE_MESSAGE_JOB_ID, onStartJob end");
    }
}
