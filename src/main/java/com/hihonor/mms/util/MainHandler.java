package com.hihonor.mms.util;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.hihonor.cspcommon.CspLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's handlers: a handler on the main looper (this class itself), a worker thread for work that
 * must leave the main thread, and a preload thread that inflates views ahead of their screens.
 * Listeners registered here hear the SIM state broadcast. Views inflated ahead of time are kept by type
 * until a screen takes them.
 */
public class MainHandler extends Handler {
    private static final String TAG = "MainHandler";

    private static volatile MainHandler instance;
    private static volatile Handler workHandler;
    private static volatile Handler preloadHandler;
    private static final SparseArray<View> CACHED_VIEWS = new SparseArray<>();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver simStateReceiver;

    public MainHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Hears the broadcasts that MainHandler receives for its registered listeners.
     */
    public interface Listener {
        void onIntentReceived(Intent intent);
    }

    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }

    public static Handler get() {
        return getInstance();
    }

    public static Handler getHandler() {
        return getInstance();
    }

    public static Handler getMainHandler() {
        return getInstance();
    }

    public static Handler getUiHandler() {
        return getInstance();
    }

    public static Handler getDelayHandler() {
        return getInstance();
    }

    /**
     * The worker thread's handler; work posted here runs in order, off the main thread.
     */
    public static Handler getWorkHandler() {
        if (workHandler == null) {
            synchronized (MainHandler.class) {
                if (workHandler == null) {
                    workHandler = newThreadHandler("MmsWorkThread");
                }
            }
        }
        return workHandler;
    }

    public static Handler getWorkerHandler() {
        return getWorkHandler();
    }

    public static Handler getBackgroundHandler() {
        return getWorkHandler();
    }

    public static Handler getPreloadHandler() {
        if (preloadHandler == null) {
            synchronized (MainHandler.class) {
                if (preloadHandler == null) {
                    preloadHandler = newThreadHandler("MmsPreloadThread");
                }
            }
        }
        return preloadHandler;
    }

    private static Handler newThreadHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    /**
     * Runs the task on the worker thread.
     */
    public void execute(Runnable task) {
        getWorkHandler().post(task);
    }

    public void runAsync(Runnable task) {
        execute(task);
    }

    /**
     * Runs the task on the main thread after the delay.
     */
    public void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /**
     * Keeps a view inflated ahead of time under its type, for the screen that takes it.
     */
    public static void cacheView(int type, View view) {
        synchronized (CACHED_VIEWS) {
            CACHED_VIEWS.put(type, view);
        }
    }

    /**
     * Takes the view kept under the type, or null when none is kept; a view is handed out once.
     */
    public static View getCachedView(int type) {
        synchronized (CACHED_VIEWS) {
            View view = CACHED_VIEWS.get(type);
            CACHED_VIEWS.remove(type);
            return view;
        }
    }

    public static View getPreloadedView(int type) {
        return getCachedView(type);
    }

    /**
     * The compose screen's root view, kept under type 0.
     */
    public static View getPreloadedRootView() {
        return getCachedView(0);
    }

    /**
     * Adds a listener for the SIM state broadcast; the receiver is registered with the first listener.
     */
    public synchronized void register(Listener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        Context context = ActivityThread.currentApplication();
        if (simStateReceiver == null && context != null) {
            simStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    for (Listener each : listeners) {
                        each.onIntentReceived(intent);
                    }
                }
            };
            context.registerReceiver(simStateReceiver,
                    new IntentFilter("android.intent.action.SIM_STATE_CHANGED"), Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Removes the listener; the receiver is unregistered with the last one.
     *
     * @throws IllegalArgumentException when the listener was not registered
     */
    public synchronized void unregister(Listener listener) {
        if (!listeners.remove(listener)) {
            throw new IllegalArgumentException("listener not registered");
        }
        Context context = ActivityThread.currentApplication();
        if (listeners.isEmpty() && simStateReceiver != null && context != null) {
            context.unregisterReceiver(simStateReceiver);
            simStateReceiver = null;
            CspLog.i(TAG, "sim state receiver unregistered");
        }
    }
}
