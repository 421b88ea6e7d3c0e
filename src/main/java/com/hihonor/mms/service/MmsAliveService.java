/*
 * JobService whose job, scheduled by enqueueWork under id 6, asks to run when the device is idle
 * with a zero override deadline. When started with that id it only logs and marks the job finished
 * without rescheduling.
 */
package com.hihonor.mms.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.hihonor.cspcommon.CspLog;

public class MmsAliveService extends JobService {
    private static final String TAG = "MmsAliveService";

    /**
     * Ignores a null context. An IllegalArgumentException from building or scheduling the job is
     * caught and logged, not propagated.
     */
    public static void enqueueWork(Context context) {
        if (context == null) {
            return;
        }
        try {
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            if (jobScheduler != null) {
                // Job id 6 must match the check in onStartJob, or the job is ignored when it runs.
                JobInfo.Builder builder = new JobInfo.Builder(6, new ComponentName(context, MmsAliveService.class));
                builder.setOverrideDeadline(0);
                builder.setRequiresDeviceIdle(true);
                jobScheduler.schedule(builder.build());
            }
        } catch (IllegalArgumentException e) {
            CspLog.d(TAG, "No such service, but the service was registered in the manifest");
        }
    }

    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters jobParameters) {
        if (jobParameters == null) {
            CspLog.d(TAG, "jobParameters is null when onStartJob called");
            return false;
        } else if (jobParameters.getJobId() != 6) {
            return false;
        } else {
            CspLog.i(TAG, "in MmsAliveService, onStartJob");
            // Finishing here with reschedule false ends the job at once.
            jobFinished(jobParameters, false);
            return true;
        }
    }

    @Override // android.app.job.JobService
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the scheduler not to retry a stopped job.
        return false;
    }
}
