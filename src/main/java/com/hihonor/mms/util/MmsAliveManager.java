/*
 * Keeps one timer that enqueues MmsAliveService work every ten minutes. getInstance builds a
 * single shared manager under a lock. The context from the first call is kept and later ones are
 * ignored. startTimer replaces any running timer by calling stopTimer first.
 */
package com.hihonor.mms.util;

import android.content.Context;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.service.MmsAliveService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * MMS keep alive manager.
 */
public class MmsAliveManager {
    private static final Object lock = new Object();
    private static MmsAliveManager instance = null;
    private Timer timer;
    private Context context;

    private MmsAliveManager(Context context) {
        if (context != null) {
            // Only the application context is stored; a null context leaves the field null for the
            // timer task.
            this.context = context.getApplicationContext();
        }
    }

    public static MmsAliveManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new MmsAliveManager(context);
            }
            return instance;
        }
    }

    /**
     * Start timer.
     */
    public void startTimer() {
        stopTimer();
        timer = new Timer("MmsAliveManager");
        CspLog.i("MmsAliveManager", "startTimer: " + timer);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                MmsAliveService.enqueueWork(context);
            }
        };
        try {
            // The first run comes ten minutes after scheduling, then one every ten minutes on the
            // timer's own thread.
            timer.schedule(task, TimeUnit.MINUTES.toMillis(10), TimeUnit.MINUTES.toMillis(10));
        } catch (IllegalStateException e) {
            CspLog.d("MmsAliveManager", "startTimer IllegalStateException");
        }
    }

    public void stopTimer() {
        if (timer != null) {
            CspLog.i("MmsAliveManager", "stopTimer: " + timer);
            timer.cancel();
            timer = null;
        }
    }
}
