/*
 * Schedules a persisted, periodic, idle-only job with id 7 and runs its work, which deletes
 * notification info through DeviceUtils. autoDeleteWhenIdle is the entry point: it first scans
 * pending jobs for id 7 and returns early if one exists, so repeated calls do not re-register the
 * job. When the system starts the job, onStartJob hands the deletion to BackgroundExecutor and
 * reports completion with jobFinished from that thread.
 */
package com.hihonor.mms.service;

import localsearch.BackgroundExecutor;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.DeviceUtils;

import java.util.List;

public class DeleteNotificationInfoJobService extends JobService {
    private static final String TAG = "DeleteNotificationInfoJobService";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the int product fits before widening to long.
     */
    private static final long PERIODIC_TIME = 24 * 60 * 60 * 1000;

    public static void autoDeleteWhenIdle(Context context) {
        if (context == null) {
            CspLog.d(TAG, "autoDeleteWhenIdle failed");
            return;
        }
        if (isDeleteMessageJobServiceOn(context)) {
            CspLog.d(TAG, "DeleteMessageJobService is on");
            return;
        }
        try {
            // Id 7 must match the id checked in isDeleteMessageJobServiceOn, or the duplicate
            // check would never see this job.
            JobInfo jobInfo = new JobInfo.Builder(7,
                    new ComponentName(context.getPackageName(),
                            DeleteNotificationInfoJobService.class.getName()))
                    .setRequiresDeviceIdle(true)
                    .setPersisted(true)
                    .setPeriodic(PERIODIC_TIME)
                    .build();
            context.getSystemService(JobScheduler.class).schedule(jobInfo);
        } catch (IllegalArgumentException e) {
            CspLog.d(TAG, "No such service, " +
                    "but the service was registered in the manifest");
        }
    }

    private static boolean isDeleteMessageJobServiceOn(Context context) {
        List<JobInfo> list = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        boolean deleteMessageJobServiceOn = false;
        for (JobInfo jobInfo : list) {
            if (jobInfo.getId() == 7) {
                deleteMessageJobServiceOn = true;
                break;
            }
        }
        return deleteMessageJobServiceOn;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params == null) {
            return false;
        }
        // Returning true below tells the system the job keeps running after this method returns,
        // until jobFinished is called.
        BackgroundExecutor.execute(() -> {
            CspLog.i(TAG, "in DELETE_MESSAGE_JOB_ID, onStartJob begin");
            DeviceUtils.deleteNotificationInfo(MmsApp.getApplication());
            // false asks for no retry; the periodic schedule still repeats the job.
            jobFinished(params, false);
            CspLog.i(TAG, "in DELETE_MESSAGE_JOB_ID, onStartJob end");
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // No reschedule is requested when the system stops the job early.
        return false;
    }
}
