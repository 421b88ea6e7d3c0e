/*
 * Sends app statistics events to the platform's event reporting service (HiView), plus a few
 * helpers that build the values those events carry. Every reporting method adds the same fixed
 * offset to the caller's id, builds an event from one key/value pair or from a Bundle, and submits
 * it straight away. Nothing is kept between calls. Each reporter returns without sending when the
 * Context is null.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.android.mms.data.NotificationInfo;
import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiView;
import com.hihonor.android.app.HiViewEx;
import com.hihonor.cspcommon.CspLog;

import java.text.SimpleDateFormat;

public class EventReporter {
    private final static String TAG = "StatisticalHelper";

    /**
     * Fingerprints a notification by hashing its body and address joined as one string; a null
     * part becomes the text "null". A null notification gives an empty string.
     */
    public static String getFingerprint(NotificationInfo notificationInfo) {
        if (notificationInfo == null) {
            CspLog.d(TAG, "getSmsFingerprint notificationInfo is null");
            return "";
        }
        String body = notificationInfo.getBody();
        String address = notificationInfo.getAddress();
        return String.valueOf((body + address).hashCode());
    }

    /**
     * Only the first message part is hashed, so every part of a multipart SMS yields the same
     * fingerprint as the first.
     */
    public static String getSmsFingerprint(SmsMessage[] smsMessage) {
        if ((smsMessage == null) || (smsMessage[0] == null)) {
            CspLog.d(TAG, "getSmsFingerprint messages is null");
            return "";
        }
        String body = smsMessage[0].getMessageBody();
        String address = smsMessage[0].getDisplayOriginatingAddress();
        return String.valueOf((body + address).hashCode());
    }


    /**
     * Formats epoch milliseconds in the default time zone and locale. For example 0 gives
     * "1970-01-01 00:00:00" when the zone is UTC. A new formatter is made on each call, so no
     * formatter is shared between threads.
     */
    public static String getCurTime(long time) {
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(time);
    }

    /**
     * Sends an event with no payload beyond app info, so each call counts one occurrence of the
     * id.
     */
    public static void reportIncrementCount(Context context, int id) {
        if (context == null) {
            return;
        }
        // For example, id 5 is sent as 990420005; every reporter here applies the same offset.
        HiEventEx event = new HiEventEx(id + 990420000);
        event.putAppInfo(context.getApplicationContext());
        CspLog.i(TAG, "incrementReportCount event id " + " = " + event.getId());
        HiViewEx.report(event);
    }

    /**
     * Both reportEvent overloads only forward: this one to a count-only event, the Bundle one to
     * reportEventMultiParams.
     */
    public static void reportEvent(Context context, int id) {
        reportIncrementCount(context, id);
    }

    /**
     * Reports the event with the bundle's string values.
     */
    public static void reportEvent(Context context, int id, Bundle params) {
        reportEventMultiParams(context, id, params);
    }

    public static void reportEventWithValue(Context context, int id, int value) {
        reportEventIntPair(context, id, "value", value);
    }

    /**
     * Single int pair events go through here, including the "value" and "pagerType" reporters.
     */
    public static void reportEventIntPair(Context context, int id, String key, int value) {
        if (context == null) {
            return;
        }

        HiEventEx event = HiViewEx.byPair(id + 990420000, key, value).putAppInfo(context.getApplicationContext());
        CspLog.i(TAG, "report event id " + " = " + event.getId() + ", " + key + " = " + value);
        HiViewEx.report(event);
    }

    public static int boolToInt(boolean pagerType) {
        return pagerType ? 1 : 0;
    }

    /**
     * Maps an exType value to a pagerType value, -1 if it has none.
     */
    public static int mapPagerType(int exType) {
        // The mapping is not the identity: 2 maps to 1 and 5 maps to 2, while 0, 3 and 4 keep
        // their value. Any other input, such as 1, is reported as -1.
        switch (exType) {
            case 0:
                return 0;
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 2;
            default:
                return -1;
        }
    }

    public static void reportPagerTypeBool(Context context, int id, boolean pagerType) {
        reportEventIntPair(context, id, "pagerType", boolToInt(pagerType));
    }

    public static void reportPagerTypeInt(Context context, int id, int pagerType) {
        reportEventIntPair(context, id, "pagerType", mapPagerType(pagerType));
    }

    public static void reportMmsKeyState(Context context, int id, boolean mmsKeyStatus) {
        if (context == null) {
            return;
        }
        // This passes the caller's Context itself, not its application context.
        HiEventEx event = HiViewEx.byPair(id + 990420000, "mms_key", mmsKeyStatus ? "on" : "off").putAppInfo(context);
        HiViewEx.report(event);
    }

    public static void reportMmsKey(Context context, int id, String mmsKey) {
        // An empty key value sends nothing.
        if (context == null || TextUtils.isEmpty(mmsKey)) {
            return;
        }
        HiEventEx event = HiViewEx.byPair(id + 990420000, "mms_key", mmsKey).putAppInfo(context);
        HiViewEx.report(event);
    }

    public static void reportEventMultiParams(Context context, int id, Bundle params) {
        if (context == null || params == null) {
            return;
        }
        HiEventEx event = new HiEventEx(id + 990420000);
        // An exception partway through the loop stops adding keys, but the event is still sent
        // with whatever was added before it.
        try {
            for (String key : params.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // Bundle.getString returns null for values that are not strings, so such keys are
                // sent with a null value.
                event.putString(key, params.getString(key));
            }
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "BadParcelableException occur when reportEventMultiParams.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "RuntimeException occur when reportEventMultiParams.");
        }
        event.putAppInfo(context.getApplicationContext());
        HiViewEx.report(event);

    }

    public static void reportEventMultiIntParams(Context context, int id, Bundle params) {
        if (context == null || params == null) {
            return;
        }
        HiEventEx event = new HiEventEx(id + 990420000);
        try {
            for (String key : params.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // Keys that are missing or hold a non-int value are sent as -100.
                event.putInt(key, params.getInt(key, -100));
            }
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "BadParcelableException occur when reportEventMultiIntParams.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "RuntimeException occur when reportEventMultiIntParams.");
        }
        event.putAppInfo(context.getApplicationContext());
        CspLog.i(TAG, "reportEventMultiIntParams event id " + " = " + event.getId());
        HiViewEx.report(event);

    }

    /**
     * report Rcs AutoRegistration information
     */
    public static void reportRcsAutoRegistration(Context context, int id, int rcsState) {
        if (context == null) {
            CspLog.d(TAG, "reportRcsAutoRegistration, context is null");
            return;
        }
        HiEventEx event = HiViewEx.byPair(id + 990420000, "type", rcsState).putAppInfo(context);
        HiViewEx.report(event);
    }

    public static void reportSendNotificationId(Context context, int id, String oid) {
        if (context == null) {
            CspLog.d(TAG, "reportSendNotificationEvent, context is null");
            return;
        }
        // Uses the plain event type, which gets no app info, so the Context is only checked for
        // null.
        HiEvent event = new HiEvent(id + 990420000);
        event.putString("id", oid);
        HiView.report(event);
    }

    public static void reportSendNotificationEvent(Context context, int id,
                String oid, int type, boolean useVerifiedNumbers) {
        if (context == null) {
            CspLog.d(TAG, "reportSendNotificationEvent, context is null");
            return;
        }
        HiEvent event = new HiEvent(id + 990420000);
        event.putString("id", oid);

        //根据标志动态选择
        String notificationType = useVerifiedNumbers ? "isVerification" : "type";
        event.putInt(notificationType, type);
        HiView.report(event);
    }

}
