/*
 * Watches the system message-ringtone settings, one per SIM slot, and asks
 * NotificationChannelUtils to recheck channel ringtones when one changes. register adds an
 * observer for slot 0 and, when multi-SIM is enabled, for slot 1. A static flag blocks repeated
 * registration until unregister removes every cached observer and resets the flag. Observer
 * callbacks run on the main handler's looper.
 */
package com.android.mms.util;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.NotificationChannelUtils;
import com.hihonor.mms.util.SafetyRegisterHelper;

import java.util.HashMap;

public class RingtoneUpdateManager {
    private static final String TAG = "RingtoneUpdateManager";

    private static final String RINGTONE_SETTING_NAME = "message";

    private static final String RINGTONE_SUB1_SETTING_NAME = "messageSub1";

    /**
     * Keyed by slot id. Entries are reused across lookups until unregister clears the map.
     */
    private static final HashMap<Integer, SettingsContentObserver> OBSERVERS = new HashMap<>();

    private static boolean sRegistered = false;

    private static ContentObserver getObserver(int slotId) {
        SettingsContentObserver observer = OBSERVERS.get(slotId);
        if (observer == null) {
            // Callbacks are posted to the main handler's looper, not the thread that registered.
            observer = new SettingsContentObserver(slotId, new Handler(MainHandler.getInstance().getLooper()));
            OBSERVERS.put(slotId, observer);
        }
        return observer;
    }

    public static void register() {
        if (sRegistered) {
            CspLog.d(TAG, "ringtone observer already registered");
            return;
        }
        registerObserver(0);
        if (LayoutUtils.isMultiSimEnabled()) {
            registerObserver(1);
        }
        sRegistered = true;
    }

    private static void registerObserver(int slotId) {
        // Slot 1 watches the Sub1 setting; every other slot watches the base setting.
        String settingName = (slotId == 1) ? RINGTONE_SUB1_SETTING_NAME : RINGTONE_SETTING_NAME;
        ContentObserver observer = getObserver(slotId);
        // Descendant URIs are also observed, which is why onChange checks the last path segment.
        SafetyRegisterHelper.registerObserver(MmsApp.getApplication(), Settings.System.getUriFor(settingName),
                true, observer);
    }

    public static void unregister() {
        // Safe to call when nothing is registered: an empty map unregisters nothing and only
        // resets the flag.
        for (SettingsContentObserver observer : OBSERVERS.values()) {
            SafetyRegisterHelper.unregisterObserver(MmsApp.getApplication(), observer);
        }
        OBSERVERS.clear();
        sRegistered = false;
    }

    private static class SettingsContentObserver extends ContentObserver {
        private final int slotId;

        public SettingsContentObserver(int slot, Handler handler) {
            super(handler);
            slotId = slot;
        }

        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri, int flags) {
            super.onChange(selfChange, uri, flags);
            if (uri == null) {
                CspLog.i(TAG, "SettingsContentObserver uri == null");
                return;
            }
            CspLog.i(TAG, "ringtone settings changed slotId:" + slotId);
            String rightUri = (slotId == 1) ? RINGTONE_SUB1_SETTING_NAME : RINGTONE_SETTING_NAME;
            // For slot 1, a change URI ending in "messageSub1" passes and any other ending is
            // ignored.
            if (!rightUri.equals(uri.getLastPathSegment())) {
                CspLog.i(TAG, "uri not valid");
                return;
            }
            NotificationChannelUtils.checkChannelsRingtone();
        }
    }
}
