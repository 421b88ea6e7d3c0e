package com.hihonor.mms.util;

import android.app.ActivityThread;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsMessage;

import com.hihonor.cspcommon.CspLog;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The protection of verification messages (one-time codes): whether the user keeps it on (system
 * setting "verifition_sms_protect_enable"), followed while started, and which messages are
 * verification messages.
 */
public final class SmsProtectManager {
    private static final String TAG = "SmsProtectManager";
    private static final String KEY_PROTECT = "verifition_sms_protect_enable";
    /** A code: four to eight digits standing alone. */
    private static final Pattern CODE = Pattern.compile("(?<![0-9])[0-9]{4,8}(?![0-9])");
    private static final String[] KEYWORDS = {"code", "verification", "verify", "otp", "password", "pin",
        "\u9a8c\u8bc1\u7801", "\u6821\u9a8c\u7801", "\u52a8\u6001\u7801"};
    private static final SmsProtectManager INSTANCE = new SmsProtectManager();

    private volatile boolean protectEnabled;
    private ContentObserver observer;

    private SmsProtectManager() {
    }

    public static SmsProtectManager getInstance() {
        return INSTANCE;
    }

    private static Context app() {
        return ActivityThread.currentApplication();
    }

    private boolean readSetting(Context context) {
        return Settings.System.getInt(context.getContentResolver(), KEY_PROTECT, 1) == 1;
    }

    /** Follows the user's setting from now on. */
    public synchronized void start() {
        Context context = app();
        if (context == null || observer != null) {
            return;
        }
        protectEnabled = readSetting(context);
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                protectEnabled = readSetting(context);
                CspLog.i(TAG, "verification sms protection: " + protectEnabled);
            }
        };
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(KEY_PROTECT), false, observer);
    }

    public synchronized void stop() {
        Context context = app();
        if (context != null && observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        observer = null;
    }

    /** The user turned the protection off: no message is protected any more. */
    public void onProtectDisabled(Context context) {
        protectEnabled = false;
        CspLog.i(TAG, "verification sms protection disabled");
    }

    /**
     * The protection is on and the message carries a one-time code: a code and a word that names
     * it. While started the followed flag answers, otherwise the stored setting is read.
     */
    public boolean isVerificationSms(SmsMessage[] messages) {
        if (messages == null || !(observer != null ? protectEnabled : readSetting(app()))) {
            return false;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        String text = body.toString().toLowerCase(Locale.ROOT);
        if (!CODE.matcher(text).find()) {
            return false;
        }
        for (String keyword : KEYWORDS) {
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
