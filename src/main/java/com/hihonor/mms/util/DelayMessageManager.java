/*
 * Holds outgoing messages for a six second delay and reports the countdown to registered
 * listeners. addDelayMsg queues a message and starts a 500 ms tick on the main handler. Each tick
 * counts down both the delayed messages and the callback entries, and dispatches messages that
 * reach zero while still delaying. It stops rescheduling once both lists are empty.
 * delayedMessages is guarded by delayLock and callbackEntries by callbackLock; registerCallback
 * takes delayLock while holding callbackLock, so keep that nesting order when adding code.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.os.Handler;

import app.rcs.api.DelaySendManager;
import app.rcs.api.FileSendFeature;
import app.rcs.api.FileTransferCallback;

import app.file.DimensionUtils;

import com.android.mms.MmsApp;
import com.android.mms.transaction.SmsReceiver;
import com.android.mms.transaction.SmsTransactionUtils;
import com.hihonor.featurelayer.AppFeatureLoader;
import com.hihonor.featurelayer.IFeature;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Delay message manager.
 */
public class DelayMessageManager implements DelaySendManager, FileTransferCallback {
    /**
     * Tick period; every countdown drops by this amount per tick.
     */
    private static final int PERIOD_MILLS = 500;
    /**
     * Starting countdown for messages and callbacks. It is a multiple of PERIOD_MILLS, so the
     * exact-zero check in advanceDelayedMessages is reached on the 12th tick.
     */
    private static final int TIME_DELAY = 6000;
    private static final int DELAY_STATUS_DEFAULT = 0;
    private static final int DELAY_STATUS_DELAYING = 1;
    private static final int DELAY_STATUS_SENT = 2;
    /**
     * Loaded by getInstance. While it is null, every due message goes through dispatchSms.
     */
    private static FileSendFeature featureEntry = null;
    private final Object delayLock = new Object();
    private final Object callbackLock = new Object();
    private ArrayList<DelayedMessage> delayedMessages;
    private ArrayList<CallbackEntry> callbackEntries;
    private Handler handler;
    /**
     * Set while ticking is active. scheduleTick uses it to avoid double scheduling, and tick
     * clears it when both lists are empty.
     */
    private Runnable tickRunnable;
    private static DelayMessageManager instance = null;

    /**
     * Callback result.
     */
    public interface DelayCallback {
        /**
         * Callback result.
         *
         * @param delaySeconds delay seconds.
         * @param id message id.
         * @param address recipient.
         */
        void onResult(long delaySeconds, long id, String address);
    }

    private DelayMessageManager() {
        delayedMessages = new ArrayList<>(4);
        callbackEntries = new ArrayList<>(4);
        // All ticks and the scheduleCallback cleanup run on this main-thread handler.
        handler = MainHandler.getMainHandler();
    }

    private Context getContext() {
        return MmsApp.getApplication().getApplicationContext();
    }

    /**
     * Get DelayMessageManager instance.
     *
     * @return DelayMessageManager
     */
    public static synchronized DelayMessageManager getInstance() {
        if (instance == null) {
            instance = new DelayMessageManager();
        }
        // Loading is retried on each getInstance call until it yields a FileSendFeature.
        if (featureEntry == null) {
            IFeature feature = AppFeatureLoader.loadFeature("com.hihonor.featurelayer.feature.rcs.FeatureEntry",
                    FileSendFeature.class.getCanonicalName());
            if (feature instanceof FileSendFeature) {
                featureEntry = (FileSendFeature) feature;
            }
        }
        return instance;
    }

    private boolean isDelayedEmpty() {
        synchronized (delayLock) {
            return delayedMessages.isEmpty();
        }
    }

    private boolean isCallbacksEmpty() {
        synchronized (callbackLock) {
            return callbackEntries.isEmpty();
        }
    }

    /**
     * Reposts itself every 500 ms until both lists are empty, then clears tickRunnable so the next
     * addDelayMsg starts a fresh cycle.
     */
    private void tick() {
        advanceDelayedMessages();
        advanceCallbacks();
        if (isDelayedEmpty() && isCallbacksEmpty()) {
            handler.removeCallbacks(tickRunnable);
            tickRunnable = null;
        } else {
            handler.postDelayed(tickRunnable, PERIOD_MILLS);
        }
    }

    private void advanceDelayedMessages() {
        synchronized (delayLock) {
            Iterator<DelayedMessage> iterator = delayedMessages.iterator();
            while (iterator.hasNext()) {
                DelayedMessage message = iterator.next();
                // Starting from 6000, the count reaches exactly 0 on the 12th tick. The message
                // dispatches only on that tick, and only if it is still delaying.
                message.delayMillis = message.delayMillis - PERIOD_MILLS;
                if (message.delayMillis != 0) {
                    continue;
                }
                // A message marked sent by updateState is skipped but left in the list, so
                // getDelayedStatus keeps reporting DELAY_STATUS_SENT for it.
                if (message.status != DELAY_STATUS_DELAYING) {
                    continue;
                }
                // Positive ids take the SmsReceiver path in dispatchSms; all other ids go through
                // SmsTransactionUtils.sendAsSms.
                boolean isSms = message.id > 0;
                iterator.remove();
                // When isNumberBlocked returns true for the address, the message goes to
                // startFileTransfer with this manager as its callback instead of to dispatchSms.
                if (featureEntry != null && featureEntry.isNumberBlocked(message.address)) {
                    featureEntry.startFileTransfer(getContext(), message.id, message.address, this);
                } else {
                    dispatchSms(isSms);
                }
            }
        }
    }

    /**
     * Restarts the countdown of every matching message at TIME_DELAY. registerCallback calls this
     * while holding callbackLock.
     */
    private void refreshDelayedMessage(long id, String number, boolean isGroup) {
        synchronized (delayLock) {
            int total = delayedMessages.size();
            for (int i = 0; i < total; i++) {
                DelayedMessage message = delayedMessages.get(i);
                if (message.matches(id, number, isGroup)) {
                    message.delayMillis = TIME_DELAY;
                }
            }
        }
    }

    private void dispatchSms(boolean isSms) {
        Context context = getContext();
        if (isSms) {
            SmsReceiver.handleDelayedSms(context);
        } else {
            SmsTransactionUtils.sendAsSms(context);
        }
    }

    private void scheduleTick() {
        if (tickRunnable != null) {
            return;
        }
        // The lambda is stored so tick can repost and later remove the same Runnable.
        tickRunnable = () -> tick();
        handler.postDelayed(tickRunnable, PERIOD_MILLS);
    }

    private void advanceCallbacks() {
        synchronized (callbackLock) {
            Iterator<CallbackEntry> iterator = callbackEntries.iterator();
            while (iterator.hasNext()) {
                CallbackEntry entry = iterator.next();
                entry.remainingMillis = entry.remainingMillis - PERIOD_MILLS;
                boolean firstCall = false;
                // notified flips on each tick, and onResult fires only on ticks where it was
                // false. A fresh entry starts true, so with 6000 ms the calls come on ticks 2, 4,
                // 6, 8, 10 and 12. They report 5, 4, 3, 2, 1 and 0 seconds.
                if (!entry.notified) {
                    entry.notified = true;
                    firstCall = true;
                } else {
                    entry.notified = false;
                }
                if (firstCall) {
                    entry.callback.onResult(entry.remainingMillis / 1000, entry.id, entry.number);
                }
                // Entries are dropped once their countdown reaches zero, after any final onResult
                // on that tick.
                if (entry.remainingMillis <= 0) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Add message to delayed message.
     *
     * @param id message id.
     * @param number recipient.
     * @param isGroup group send or not.
     */
    @Override
    public void addDelayMsg(long id, String number, boolean isGroup) {
        synchronized (delayLock) {
            // Duplicates are not checked; adding the same id and number twice queues two messages.
            DelayedMessage delayed = new DelayedMessage(id, number, isGroup);
            delayed.delayMillis = TIME_DELAY;
            delayedMessages.add(delayed);
        }
        synchronized (callbackLock) {
            int totalEntry = callbackEntries.size();
            for (int i = 0; i < totalEntry; i++) {
                CallbackEntry callback = callbackEntries.get(i);
                // Matching entries restart at 6000 ms with notified true, so their next onResult
                // comes two ticks later.
                if (callback.matches(id, number, isGroup)) {
                    callback.notified = true;
                    callback.remainingMillis = TIME_DELAY;
                }
            }
        }
        // Does nothing when a tick is already pending.
        scheduleTick();
    }

    /**
     * Schedule callback.
     *
     * @param id message id.
     * @param number recipient.
     * @param isGroup group send or not.
     * @param callback delay callback.
     */
    public void scheduleCallback(long id, String number, boolean isGroup, DelayCallback callback) {
        // The entry is added at once. 300 ms later it is removed unless a matching delayed message
        // exists by then, in which case it stays and keeps counting down.
        CallbackEntry entry = new CallbackEntry(id, number, isGroup, callback);
        synchronized (callbackLock) {
            callbackEntries.add(entry);
        }
        handler.postDelayed(() -> {
            cancelCallback(id, number, isGroup, entry);
        }, 300);
    }

    private void cancelCallback(long id, String number, boolean isGroup, CallbackEntry entry) {
        DelayedMessage target = null;
        synchronized (delayLock) {
            int total = delayedMessages.size();
            for (int i = 0; i < total; i++) {
                DelayedMessage sub = delayedMessages.get(i);
                if (sub.matches(id, number, isGroup)) {
                    target = sub;
                    break;
                }
            }
        }
        if (target != null) {
            return;
        }
        synchronized (callbackLock) {
            if (callbackEntries.contains(entry)) {
                callbackEntries.remove(entry);
            }
        }
    }

    /**
     * Returns the status of the first match. When nothing matches, including after dispatch
     * removed the message, it returns DELAY_STATUS_DEFAULT.
     */
    public int getDelayedStatus(long id, String number, boolean isGroup) {
        synchronized (delayLock) {
            int total = delayedMessages.size();
            for (int i = 0; i < total; i++) {
                DelayedMessage sub = delayedMessages.get(i);
                if (sub.matches(id, number, isGroup)) {
                    return sub.status;
                }
            }
        }
        return DELAY_STATUS_DEFAULT;
    }

    /**
     * Matches on id and address only, ignoring the group flag; a null number returns false.
     */
    public boolean hasDelayedMessage(long id, String number) {
        if (number == null) {
            return false;
        }
        synchronized (delayLock) {
            int total = delayedMessages.size();
            for (int i = 0; i < total; i++) {
                DelayedMessage sub = delayedMessages.get(i);
                if (sub.id == id && number.equals(sub.address)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsDelayed(long id, String number, boolean isGroup) {
        synchronized (delayLock) {
            int total = delayedMessages.size();
            for (int i = 0; i < total; i++) {
                DelayedMessage sub = delayedMessages.get(i);
                if (sub.matches(id, number, isGroup)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Register callback.
     *
     * @param id message id.
     * @param number recipient.
     * @param isGroup group send or not.
     * @param callback delay callback.
     */
    public void registerCallback(long id, String number, boolean isGroup, DelayCallback callback) {
        // Holds callbackLock throughout, including the onResult call and the nested delayLock
        // inside refreshDelayedMessage.
        synchronized (callbackLock) {
            CallbackEntry target = null;
            int total = callbackEntries.size();
            for (int i = 0; i < total; i++) {
                CallbackEntry entry = callbackEntries.get(i);
                // When several entries match, the last one wins.
                if (entry.matches(id, number, isGroup)) {
                    target = entry;
                }
            }
            // A new entry starts at 6000 ms, and matching delayed messages are reset to 6000 ms
            // too. An existing entry only gets the new callback and keeps its countdown.
            if (target == null) {
                target = new CallbackEntry(id, number, isGroup, callback);
                callbackEntries.add(target);
                refreshDelayedMessage(id, number, isGroup);
            } else {
                target.callback = callback;
            }
            // New entries start with notified true, so the caller hears the remaining seconds at
            // once, e.g. 6000 / 1000 = 6 for a new entry.
            if (!target.notified) {
                return;
            }
            target.callback.onResult(target.remainingMillis / 1000, target.id, target.number);
        }
    }

    /**
     * remove message id delayed message.
     *
     * @param id message id.
     * @param number recipient.
     * @param isGroup group send or not.
     */
    public void removeDelayedMessage(long id, String number, boolean isGroup) {
        // Only the first match is removed from each list. The loop breaks right after removal, so
        // the shifted indices are never read.
        synchronized (delayLock) {
            int total = delayedMessages.size();
            for (int i = 0; i < total; i++) {
                DelayedMessage message = delayedMessages.get(i);
                if (message.matches(id, number, isGroup)) {
                    delayedMessages.remove(message);
                    break;
                }
            }
        }
        synchronized (callbackLock) {
            int totalEntry = callbackEntries.size();
            for (int i = 0; i < totalEntry; i++) {
                CallbackEntry entry = callbackEntries.get(i);
                if (entry.matches(id, number, isGroup)) {
                    callbackEntries.remove(entry);
                    break;
                }
            }
        }
    }

    @Override
    public void onTransferProgress(int progress) {
    }

    @Override
    public void onTransferError(String title, String message) {
        // Transfer errors are shown through DimensionUtils.notifyError with the application
        // context.
        DimensionUtils.notifyError(getContext(), title, message);
    }

    /**
     * Marks the first match as sent. The tick then skips dispatching it.
     */
    public void updateState(long id, String number, boolean isGroup) {
        synchronized (delayLock) {
            int total = delayedMessages.size();
            for (int i = 0; i < total; i++) {
                DelayedMessage message = delayedMessages.get(i);
                if (message.matches(id, number, isGroup)) {
                    message.status = DELAY_STATUS_SENT;
                    return;
                }
            }
        }
    }

    private static class CallbackEntry {
        private DelayCallback callback;
        private long remainingMillis;
        private long id;
        private boolean flag;
        private String number;
        private boolean notified;

        /**
         * Id and number must be equal. The group flag must also agree, unless the queried id is
         * negative, in which case either flag matches.
         */
        private boolean matches(long subId, String subNumber, boolean subFlag) {
            return this.id == subId && this.number.equals(subNumber) &&
                    (this.flag == subFlag || subId < 0);
        }

        private CallbackEntry(long id, String number, boolean subFlag, DelayCallback callback) {
            this.callback = callback;
            this.remainingMillis = TIME_DELAY;
            this.id = id;
            this.number = number;
            flag = subFlag;
            // Starts notified, so registerCallback reports immediately and the first tick stays
            // silent.
            notified = true;
        }
    }

    private static class DelayedMessage {
        private long id;
        private long delayMillis;
        private int status;
        private String address;
        private boolean flag;

        private boolean matches(long subId, String subNumber, boolean subFlag) {
            return this.id == subId && this.address.equals(subNumber) &&
                    (this.flag == subFlag || subId < 0);
        }

        private DelayedMessage(long subId, String number, boolean subFlag) {
            // delayMillis stays 0 here; addDelayMsg sets it to TIME_DELAY right after
            // construction.
            this.delayMillis = 0;
            this.status = DELAY_STATUS_DELAYING;
            this.id = subId;
            this.address = number;
            flag = subFlag;
        }
    }
}
