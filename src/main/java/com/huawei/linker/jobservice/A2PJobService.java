/*
 * Job service that, on start, forwards a copy of the job's extras to the linker's processor as a
 * behavior event with code 10005. It then reports the job as finished, while stopping only logs.
 */
package com.huawei.linker.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.util.Log;

import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.hihonor.linker.entry.api.IDortaViaUtilProcessor;

import java.util.Optional;

/**
 * A2PJobService.
 */
public class A2PJobService extends JobService {
    private static final String TAG = "Linker-A2PJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (jobParameters == null) {
            return false;
        }
        Log.i(TAG, "onStartJob jobId: " + jobParameters.getJobId());
        Log.d(TAG, "onStartJob bundle: " + jobParameters.getExtras());
        // If either the processor factory or its processor is null, nothing is forwarded. The
        // extras are copied into a new Bundle before being handed over.
        Optional.ofNullable(Linker.getInstance().getProcessorFactory())
            .map(IProcessorFactory::getDortaViaUtilProcessor)
            .ifPresent(dortaViaUtilProcessor -> dortaViaUtilProcessor.onBehaviorEvent(
                10005, new Bundle(jobParameters.getExtras())));
        // no work just return false
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (jobParameters == null) {
            return false;
        }
        Log.i(TAG, "onStopJob");
        // no work just return false
        return false;
    }
}
