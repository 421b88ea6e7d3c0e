package com.android.mms;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.android.mms.util.ItemLoader;
import com.android.mms.util.PduLoader;
import com.android.mms.util.RingtoneUpdateManager;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.util.DortaViaUtils;
import com.dortavia.util.LinkerShadowProxy;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.featurelayer.AppFeatureLoader;
import com.hihonor.mms.service.DeleteNotificationInfoJobService;
import com.hihonor.mms.util.MmsAliveManager;
import com.hihonor.mms.util.antisniffing.SmsAntiSniffingReceiver;

import app.sms.recycle.RecycleMessageCleaner;
import app.rcs3.RcsMmsManager;
import app.update.RcsSwitcherSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import localsearch.LocalSearchManager;

import rcs.RcsLog;

import selleza.SelleZaManager;

/**
 * The messaging application: holds the process-wide loaders and the activity in front, and starts
 * the configuration when the process starts.
 */
public class MmsApp extends Application {
    private static final String TAG = "MmsApp";

    private static MmsApp sMmsApp;
    private static Context sThemeContext;
    private static WeakReference<Activity> sAvailableActivity = new WeakReference<>(null);
    private static boolean sIsAllowShowFunctionTips = true;

    private ItemLoader thumbnailManager;
    private PduLoader pduLoaderManager;
    private DrmManagerClient drmManagerClient;
    /** Per thread: the display text of each mentioned group member and that member's number. */
    private final Map<Long, Map<String, String>> mentionPeople = new HashMap<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The A2P linker library keeps the host context and the callback the plug-ins reach it by.
        DortaViaUtils.attach(base, LinkerShadowProxy.get(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sMmsApp = this;
        AppFeatureLoader.init(this);
        MmsConfig.init(this);
        // The themed drawables and colours that the message bubbles read.
        ThemeDrawableCache.getOrCreate(this);
        RcsLog.initialize();
        RcsSwitcherSettings.init(this);
        // The RCS side of the app: the service's events, the SDK hooks and the chatbot caches.
        new RcsMmsManager(this).initRcs();
        DeleteNotificationInfoJobService.autoDeleteWhenIdle(this);
        RecycleMessageCleaner.scheduleCleanup();
        MmsAliveManager.getInstance(this).startTimer();
        SelleZaManager.getInstance().init(this);
        RingtoneUpdateManager.register();
        SmsAntiSniffingReceiver.registerBroadcast();
        DortaViaUtilControl.initA2pPlugin(this);
        // The phone's search service, which the list's search asks where the phone offers it.
        LocalSearchManager.getInstance().initSearch();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sAvailableActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sAvailableActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (sAvailableActivity.get() == activity) {
                    sAvailableActivity = new WeakReference<>(null);
                }
            }
        });
        CspLog.i(TAG, "onCreate");
    }

    public static MmsApp getApplication() {
        return sMmsApp;
    }

    /**
     * The application context themed with the application's theme, for resources and drawables
     * that need a theme when no activity is at hand.
     */
    public static Context getThemeContext() {
        if (sThemeContext == null) {
            int theme = sMmsApp.getApplicationInfo().theme;
            sThemeContext = new ContextThemeWrapper(sMmsApp,
                    theme != 0 ? theme : android.R.style.Theme_DeviceDefault_Light);
        }
        return sThemeContext;
    }

    /**
     * The activity most recently created or resumed that is not destroyed yet, or null.
     */
    public static Activity getAvailableActivity() {
        Activity activity = sAvailableActivity.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    public static TelephonyManager getDefaultTelephonyManager() {
        return (TelephonyManager) sMmsApp.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static MSimTelephonyManager getDefaultSimTelephonyManager() {
        return MSimTelephonyManager.getDefault();
    }


    public static void setIsAllowShowFunctionTips(boolean isAllowShowFunctionTips) {
        sIsAllowShowFunctionTips = isAllowShowFunctionTips;
    }

    public synchronized ItemLoader getThumbnailManager() {
        if (thumbnailManager == null) {
            thumbnailManager = new ItemLoader(this, new Handler(Looper.getMainLooper()));
        }
        return thumbnailManager;
    }

    public void removeThumbnail(Uri uri) {
        getThumbnailManager().removeThumbnail(uri);
    }

    public synchronized PduLoader getPduLoaderManager() {
        if (pduLoaderManager == null) {
            pduLoaderManager = new PduLoader(this, new Handler(Looper.getMainLooper()));
        }
        return pduLoaderManager;
    }

    public synchronized DrmManagerClient getDrmManagerClient() {
        if (drmManagerClient == null) {
            drmManagerClient = new DrmManagerClient(this);
        }
        return drmManagerClient;
    }

    /**
     * The country of the network, else of the SIM, else of the locale; upper case.
     */
    public String getCurrentCountryIso() {
        String iso = null;
        TelephonyManager tm = getDefaultTelephonyManager();
        if (tm != null) {
            iso = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    /**
     * Records a group member mentioned while composing in the thread.
     */
    public synchronized void addMetionPeople(String people, String number, long threadId) {
        if (TextUtils.isEmpty(people) || TextUtils.isEmpty(number)) {
            return;
        }
        Map<String, String> people2Number = mentionPeople.get(threadId);
        if (people2Number == null) {
            people2Number = new HashMap<>();
            mentionPeople.put(threadId, people2Number);
        }
        people2Number.put(people, number);
    }

    /**
     * Puts back the mentions that a delayed message held once it is sent.
     */
    public synchronized void addMentionPeople(Map<String, String> people, long threadId) {
        for (Map.Entry<String, String> entry : people.entrySet()) {
            addMetionPeople(entry.getKey(), entry.getValue(), threadId);
        }
    }

    /**
     * The numbers of the people mentioned in the thread whose mention is still in the text. The
     * thread's mentions are used up unless the send may still be cancelled.
     */
    public synchronized ArrayList<String> ensureMetionPeopleList(String text, long threadId, boolean isCancel) {
        ArrayList<String> numbers = new ArrayList<>();
        Map<String, String> people2Number = mentionPeople.get(threadId);
        if (people2Number == null || text == null) {
            return numbers;
        }
        for (Map.Entry<String, String> entry : people2Number.entrySet()) {
            if (text.contains(entry.getKey()) && !numbers.contains(entry.getValue())) {
                numbers.add(entry.getValue());
            }
        }
        if (!isCancel) {
            mentionPeople.remove(threadId);
        }
        return numbers;
    }
}
