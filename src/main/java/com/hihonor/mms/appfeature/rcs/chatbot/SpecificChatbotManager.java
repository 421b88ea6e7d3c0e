/*
 * Keeps one wake-up alarm that broadcasts SPECIFIC_CHATBOT_TIMER_ACTION to this app when the
 * validity time of the specific chatbot data is reached. saveSpecificChatbotTimer builds the
 * broadcast PendingIntent and stores it through setSpecificChatbotPendingIntent, which first
 * cancels the alarm held for the previous intent, then schedules the alarm.
 * cancelSpecificChatbotTimer cancels the alarm for the last intent built. Timer state is guarded
 * by the static LOCK, which singleton creation also uses, and one locked method calls another
 * because Java monitors are reentrant.
 */
package com.hihonor.mms.appfeature.rcs.chatbot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.rcs.api.AppContextHolder;

import java.util.Date;

import app.media.LogUtils;

/**
 * SpecificChatbotManager
 */
public class SpecificChatbotManager {
    private static final String TAG = "SpecificChatbotManager";

    private static final String SPECIFIC_CHATBOT_TIMER_ACTION = "rcs.maap.SPECIFIC_CHATBOT_TIMER";

    private static final Object LOCK = new Object();

    private static SpecificChatbotManager sSpecificChatbotManager = null;

    /**
     * Fetched once in the constructor, so AppContextHolder must already hold a context when
     * getInstance is first called.
     */
    private Context mContext;

    /**
     * Last PendingIntent built by saveSpecificChatbotTimer; it stays null until the first save
     * with a future time and is not cleared when its alarm is cancelled.
     */
    private PendingIntent mIntentSender = null;

    private PendingIntent mSpecificChatbotPendingIntent = null;

    private boolean mIsRequestSpecificChatbotAllowed = true;

    private SpecificChatbotManager() {
        mContext = AppContextHolder.getContext().getApplicationContext();
    }

    /**
     * getInstance
     *
     * @return SpecificChatbotManager
     */
    public static SpecificChatbotManager getInstance() {
        synchronized (LOCK) {
            if (sSpecificChatbotManager == null) {
                sSpecificChatbotManager = new SpecificChatbotManager();
            }
            return sSpecificChatbotManager;
        }
    }

    /**
     * cancelSpecificChatbotTimer
     */
    public void cancelSpecificChatbotTimer() {
        synchronized (LOCK) {
            if (mIntentSender == null) {
                LogUtils.logVerbose(TAG, "can't find alarm, not need cancel SpecificChatbotTimer timer");
                return;
            }
            Object service = mContext.getSystemService(android.content.Context.ALARM_SERVICE);
            if (service instanceof AlarmManager) {
                AlarmManager alarmManager = (AlarmManager) service;
                alarmManager.cancel(mIntentSender);
            }
        }
    }

    /**
     * Runs only while setSpecificChatbotPendingIntent holds LOCK; it cancels the alarm for the
     * stored intent if there is one, then clears the field so that intent is not cancelled again.
     */
    private void cancelSpecificChatbotPendingIntent() {
        if (mSpecificChatbotPendingIntent != null) {
            LogUtils.logVerbose(TAG, "[SpecificChatbotTimer] cancel old SpecificChatbot Timer.");
            Object service = mContext.getSystemService(android.content.Context.ALARM_SERVICE);
            if (service instanceof AlarmManager) {
                AlarmManager alarmManager = (AlarmManager) service;
                alarmManager.cancel(mSpecificChatbotPendingIntent);
            }
        }
        mSpecificChatbotPendingIntent = null;
    }

    /**
     * getSpecificChatbotPendingIntent
     *
     * @return mSpecificChatbotPendingIntent
     */
    public PendingIntent getSpecificChatbotPendingIntent() {
        return mSpecificChatbotPendingIntent;
    }

    /**
     * isRequestSpecificChatbotAllowed
     *
     * @return mIsRequestSpecificChatbotAllowed
     */
    public boolean isRequestSpecificChatbotAllowed() {
        return mIsRequestSpecificChatbotAllowed;
    }

    /**
     * saveSpecificChatbotTimer
     *
     * @param validityTime validityTime
     */
    public void saveSpecificChatbotTimer(long validityTime) {
        synchronized (LOCK) {
            LogUtils.logVerbose(TAG, "specificChatbot validityTime:" + validityTime);
            // A validity time at or before now returns without touching any alarm, so the
            // previously scheduled one stays active; with now = 1000, validityTime 1000 returns
            // here while 1001 is scheduled.
            if (System.currentTimeMillis() >= validityTime) {
                LogUtils.logVerbose(TAG,
                        "validityTime has expired, could not specificChatbot Timer, "
                                + "use old specificChatbot timer.");
                return;
            }
            // setPackage limits delivery to this app's own receivers; the fixed action and request
            // code 0 mean every save builds an intent matching the previous one.
            Intent specificChatbotTimerIntent = new Intent(SPECIFIC_CHATBOT_TIMER_ACTION)
                    .setPackage(mContext.getPackageName());
            mIntentSender = PendingIntent.getBroadcast(mContext, 0, specificChatbotTimerIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = mContext.getSystemService(AlarmManager.class);
            // Storing the new intent cancels the old alarm, so this must run before set below; run
            // afterwards, cancelling the matching previous intent would also remove the alarm just
            // scheduled.
            setSpecificChatbotPendingIntent(mIntentSender);
            // The Date round trip leaves the value unchanged: getTime returns validityTime, an
            // absolute wall-clock time in milliseconds, which RTC_WAKEUP uses to wake the device
            // if it is asleep.
            Date nextTimeExecuteDate = new Date(validityTime);
            LogUtils.logVerbose(TAG, "next execute time:" + nextTimeExecuteDate);
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTimeExecuteDate.getTime(), mIntentSender);
        }
    }

    /**
     * setIsRequestSpecificChatbotAllowed
     *
     * @param isRequestSpecificChatbotAllowed isRequestSpecificChatbotAllowed
     */
    public void setIsRequestSpecificChatbotAllowed(boolean isRequestSpecificChatbotAllowed) {
        mIsRequestSpecificChatbotAllowed = isRequestSpecificChatbotAllowed;
    }

    /**
     * setSpecificChatbotPendingIntent
     *
     * @param pendingIntent pendingIntent
     */
    public void setSpecificChatbotPendingIntent(PendingIntent pendingIntent) {
        synchronized (LOCK) {
            cancelSpecificChatbotPendingIntent();
            mSpecificChatbotPendingIntent = pendingIntent;
        }
    }
}
