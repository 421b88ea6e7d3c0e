/*
 * Static helpers for a messaging app's optional features: time-based deletion of old SMS and MMS,
 * spam-report lookups, custom message tones, slideshow viewing and forward subjects. Auto-deletion
 * runs on a repeating elapsed-realtime alarm. createAutoDeleteIntent builds the same PendingIntent
 * every time, so both trigger methods and disableAutoDeleteAlaram act on one alarm.
 * deleteOldValidityMessages then removes messages older than the stored number of days on a
 * background executor and posts a count notification. Settings are kept in the default
 * SharedPreferences and written with commit. Tones play on one lazily started handler thread that
 * creates and releases each MediaPlayer.
 */
package com.android.mms.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.android.mms.HwCustMmsConfigImpl;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.transaction.AutoDeleteAlaramReceiver;
import com.android.mms.transaction.NotificationIntents;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;

import model.MediaPart;
import model.Slideshow;
import localsearch.BackgroundExecutor;
import localsearch.QueryUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class HwCustUiUtils {
    public static final String ACTION_AUTO_DELETE_DATE_ALARM = "com.hihonor.mms.AUTO_DELETE_DATE_ALARM";

    public static final String ARG_REPORT_SPAM = "report_spam";

    /**
     * Default repeat interval in minutes: 1440 minutes times MIN_TO_MILLI is 86,400,000 ms, which
     * is one day.
     */
    public static final int AUTO_DELETE_DEFAULT_TIME_INTERVAL = 1440;
    /**
     * Default number of days a message is kept before auto-deletion.
     */
    public static final int AUTO_DELETE_DEFAULT_TIME_VALIDITY = 90;

    private static final String AUTO_DELETE_DIFF_INTERVAL = "autoDelteDiffInterval";
    public static final int AUTO_DELETE_EXPERITY_MAX = 2000;
    public static final int AUTO_DELETE_EXPERITY_MIN = 10;
    public static final String AUTO_DELETE_FEATURE_ENABLE = "show_time_based_auto_delete";
    public static final int AUTO_DELETE_PREFERENCE_DISABLE_VALUE = 0;
    public static final int AUTO_DELETE_PREFERENCE_ENABLE_VALUE = 1;
    public static final String AUTO_DELETE_TIME_INTERVAL = "autoDeleteTimeInterval";
    public static final String AUTO_DELTE_URI_ERROR = "Error input fields";
    public static final String AUTO_DELTE_URI_ERROR_COLUMN = "column not exist";
    public static final String AUTO_DELTE_URI_SUCCESS = "Inserted successfully";
    private static final String CONTENT_TYPE = "contentType";
    public static final String ENABLE_DISCARD_CAPTURED_MEDIA = "enableDiscardCapturedMedia";
    private static final String GALLERY_DISPLAY_MODE = "SingleItemOnly";
    private static final int INVALID_NOTIFICATION_ID = -1;
    private static final int INVALID_NUM = -1;
    private static final long INVALID_TIME = -1;
    /**
     * Left and right player volume used while a phone call is not idle, so the tone stays quiet
     * during the call.
     */
    private static final float IN_CALL_VOLUME = 0.125f;
    public static final String IS_DEFAULT_TONE_SET = "isDefaultToneSet";
    private static final String LAST_TIME_AUTO_DELETE = "pref_key_auto_delete_last_sync";
    public static final long MIN_TO_MILLI = 60000;
    public static final String PREF_KEY_RECEIVE_IN_CHAT_MESSAGE_TONE =
            "pref_key_receive_in_chat_message_tone";
    public static final String PREF_KEY_RECEIVE_IN_CHAT_MESSAGE_TONE_SP =
            "pref_key_receive_in_chat_message_tonesp";
    public static final String PREF_KEY_RECEIVE_IN_CHAT_MESSAGE_TONE_URI =
            "pref_key_receive_in_chat_message_tone_uri";
    public static final String PREF_KEY_SEND_MESSAGE_TONE = "pref_key_send_message_tone";
    public static final String PREF_KEY_SEND_MESSAGE_TONE_SP = "pref_key_send_message_tonesp";
    public static final String PREF_KEY_SEND_MESSAGE_TONE_URI = "pref_key_send_message_tone_uri";
    private static final long PRIOR_DATE_CONVERT = 1000;
    private static final int SECOND_TO_MILLI = 1000;
    private static final int SERVER_TIME = 0;
    private static final int SMART_PLAY_TONE = 1;
    private static final String TAG = "HwCustUiUtils";
    public static final String TIME_BASED_AUTO_DELETE_DIVIDER_KEY =
            "divider_pref_key_mms_auto_delete_settings";
    public static final String TIME_BASED_AUTO_DELETE_KEY = "pref_key_auto_delete";
    public static final String TIME_BASED_AUTO_DELETE_VALIDITY_DIVIDER_KEY =
            "divider_pref_key_mms_auto_delete_validity";
    public static final String TIME_BASED_AUTO_DELETE_VALIDITY_KEY = "pref_key_auto_delete_val";
    /**
     * Largest difference in whole seconds, exclusive, that isLocalTimeRight still accepts.
     */
    private static final int TIME_DIFF_MAX = 60;
    /**
     * These system-property flags and tone names are read once, when the class loads, so later
     * changes to the properties are not seen until the process restarts.
     */
    public static final boolean THUMBNAIL_SUPPORT =
            SystemPropertiesEx.getBoolean("ro.config.thmbnail_msglist", false);
    public static final String SENT_TONE = SystemPropertiesEx.get("ro.config.msg_senttone", "");
    public static final String RECEIVE_TONE =
            SystemPropertiesEx.get("ro.config.msg_receivetone", "");
    public static final String IN_CHAT_TONE =
            SystemPropertiesEx.get("ro.config.msg_inchattone", "");
    public static final boolean AUTO_DELETE_SUPPORT =
            SystemPropertiesEx.getBoolean("ro.config.att_auto_delete", false);
    public static final boolean CALL_PROTECTED_SUPPORT =
            SystemPropertiesEx.getBoolean("ro.config.att_call_protection", false);
    /**
     * Threads URI with the simple=true query parameter, queried by getReportSpamThreadId for a
     * thread's _id.
     */
    public static final Uri ALL_THREADS_URI = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter(
            "simple", "true").build();
    public static final boolean ATT_WIFI_CALL =
            SystemPropertiesEx.getBoolean("msc.config.att_wificall", false);
    private static final Uri CANONICAL_ADDRESS_URI =
            Uri.parse("content://mms-sms/canonical-addresses");
    private static final String[] THREADS_PROJECTION = { "_id" };
    private static final String[] CANONICAL_ADDRESS_PROJECTION = { "_id" };
    private static Uri sAllSms = Uri.parse("content://sms/");
    private static Uri sAllMms = Uri.parse("content://mms/");
    /**
     * Created lazily by the first playTone call and reused after that; it keeps the Context passed
     * on that first call.
     */
    private static ToneHandler sToneHandler = null;

    /**
     * Always uses request code 0 and an identical intent, so each call yields a PendingIntent that
     * matches the earlier ones. Because of this, cancel finds the alarm, and setRepeating replaces
     * the existing alarm instead of adding a second one.
     */
    private static PendingIntent createAutoDeleteIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0,
            new Intent(
                com.android.mms.util.HwCustUiUtils.ACTION_AUTO_DELETE_DATE_ALARM,
                null, context, AutoDeleteAlaramReceiver.class),
            PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Deletes messages older than the validity period only when both the device feature and the
     * user preference are on; otherwise it cancels the alarm so it stops firing. The last-delete
     * time is stored on the caller's thread right after the job is queued, so it is recorded even
     * if the background delete later fails.
     */
    public static void deleteOldValidityMessages(final Context context) {
        if (context == null) {
            return;
        }
        if (isAutoDeleteFeatureEnable(context) && getAutoDeletePreferenceEnable(context)) {
            CspLog.info(TAG, "Starts deleting old messages");
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The cutoff is computed inside the task, so it reflects the time the task
                    // runs. SMS dates are compared with it as is, and MMS dates with the cutoff
                    // divided by 1000.
                    long beforeDate = getDateBefore(context);
                    try {
                        // MMS dates are stored in seconds, SMS dates in milliseconds
                        int deletedSms = QueryUtils.delete(context, sAllSms, "date<?",
                                new String[] { String.valueOf(beforeDate) }) + QueryUtils.delete(context, sAllMms,
                                        "date<?", new String[] {
                                                String.valueOf(beforeDate / PRIOR_DATE_CONVERT)
                                        });
                        // The sum of deleted SMS and MMS rows; notifyUser posts nothing when it is
                        // zero.
                        notifyUser(context, deletedSms);
                    } catch (SQLException ex) {
                        CspLog.error(TAG, "query notification data error ");
                    } catch (Exception e) {
                        CspLog.error(TAG, "query notification thread id error ");
                    }
                }
            });
            setLastAutoDeleteTime(context, System.currentTimeMillis());
        } else {
            disableAutoDeleteAlaram(context);
        }
    }

    public static void disableAutoDeleteAlaram(Context context) {
        if (context == null) {
            return;
        }
        context.getSystemService(AlarmManager.class).cancel(createAutoDeleteIntent(context));
    }

    /**
     * Returns false when there is no context or no value has been stored.
     */
    public static boolean getAutoDeleteDiffAlaram(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(AUTO_DELETE_DIFF_INTERVAL, false);
    }

    public static boolean getAutoDeletePreferenceEnable(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(TIME_BASED_AUTO_DELETE_KEY, false);
    }

    /**
     * Number of days messages are kept; it falls back to 90 when there is no context or no value
     * has been stored.
     */
    public static int getAutoDeleteValidity(Context context) {
        if (context == null) {
            return AUTO_DELETE_DEFAULT_TIME_VALIDITY;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(TIME_BASED_AUTO_DELETE_VALIDITY_KEY, AUTO_DELETE_DEFAULT_TIME_VALIDITY);
    }

    /**
     * Returns null without querying when the context or the URI is null; callers must check for
     * null and close the cursor.
     */
    public static Cursor getCursorValues(Context context, Uri uri, String[] projection,
                                         String selection) {
        Cursor cursor = null;
        if ((context != null) && (uri != null)) {
            cursor = QueryUtils.query(context, uri, projection, selection, null, null);
        }
        return cursor;
    }

    /**
     * Steps the calendar back by whole days, not a fixed number of milliseconds, so
     * daylight-saving changes are handled by Calendar. With 90 days, the result is the epoch
     * milliseconds of the same clock time 90 days ago.
     */
    private static long getDateBefore(Context context) {
        int numDays = getAutoDeleteValidity(context);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, -numDays);
        return calendar.getTime().getTime();
    }

    /**
     * Defaults to AUTO_DELETE_PREFERENCE_ENABLE_VALUE (1), so the feature counts as shown until a
     * 0 has been stored through setFeatureShownFromServer.
     */
    public static int getFeatureShownFromServer(Context context) {
        if (context == null) {
            return AUTO_DELETE_PREFERENCE_ENABLE_VALUE;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(AUTO_DELETE_FEATURE_ENABLE, AUTO_DELETE_PREFERENCE_ENABLE_VALUE);
    }

    public static String getInChatTone() {
        return IN_CHAT_TONE;
    }

    /**
     * Reads the key that setLastAutoDeleteTime writes and returns -1 when there is no context or
     * no time has been saved.
     */
    public static long getLastAutoDeleteTime(Context context) {
        if (context == null) {
            return INVALID_TIME;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getLong("pref_key_auto_delete_last_sync", INVALID_TIME);
    }

    public static String getReceivedTone() {
        return RECEIVE_TONE;
    }

    /**
     * Returns 0 unless spam deletion is configured, exactly one report number exists, and the
     * canonical-address table holds exactly one row for it. Any other case, including a query
     * error, also gives 0, which getReportSpamThreadId rejects.
     */
    public static long getReportSpamRecipientId(Context context) {
        long spamRecipientId = 0L;
        if ((context != null) && (HwCustMmsConfigImpl.isDeleteReportedSpamMessages())) {
            String spamAddress = getSpamReportAddress();
            if ((spamAddress != null) && (!TextUtils.isEmpty(spamAddress))) {
                String selection = "address" + "=" + spamAddress;
                try (Cursor c = getCursorValues(context, CANONICAL_ADDRESS_URI,
                            CANONICAL_ADDRESS_PROJECTION, selection)) {
                    if ((c != null) && (c.getCount() == 1)) {
                        if (c.moveToFirst()) {
                            spamRecipientId = c.getLong(0);
                        }
                    }
                } catch (SQLException ex) {
                    CspLog.error(TAG, "Error in querying the recipient id from the database");
                }
            }
        }
        return spamRecipientId;
    }

    /**
     * Only recipient ids of 1 or more are looked up. The selection matches threads whose
     * recipient_ids equal that single id, and a result counts only when exactly one thread
     * matches; otherwise the method returns 0.
     */
    public static long getReportSpamThreadId(Context context, long recipientId) {
        long spamThreadId = 0L;
        if ((context != null) && (HwCustMmsConfigImpl.isDeleteReportedSpamMessages())
                && (recipientId >= 1L)) {
            String selection = "recipient_ids" + "=" + recipientId;
            try (Cursor c = getCursorValues(context, ALL_THREADS_URI,
                        THREADS_PROJECTION, selection)) {
                if ((c != null) && (c.getCount() == 1)) {
                    if (c.moveToFirst()) {
                        spamThreadId = c.getLong(0);
                    }
                }
            } catch (SQLException ex) {
                CspLog.error(TAG, "Error in querying the thread id from the database");
            }
        }
        return spamThreadId;
    }

    /**
     * Looks up an internal audio file by its exact display name and builds a URI from the first
     * row's id. For example, id 42 gives the internal audio content URI followed by "/42". The
     * result is an empty string when there is no match, when the query fails, or when the input is
     * missing.
     */
    private static String getRingtoneUriByDisplayNameEx(Context context, String fileName) {
        String uri = "";
        if ((context == null) || (TextUtils.isEmpty(fileName))) {
            return uri;
        }

        long id = -1L;
        try (
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    new String[] { "_id" }, "_display_name = ? ", new String[] { fileName }, null)) {
            if (cursor != null && cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
            if (id != -1) {
                uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + String.valueOf(id);
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            CspLog.error(TAG, "getRingtoneUriByDisplayNameEx failed.");
        }
        return uri;
    }

    public static String getSentRingTone() {
        return SENT_TONE;
    }

    /**
     * Returns null when zero or several report numbers are configured, which makes both spam
     * lookups return 0.
     */
    public static String getSpamReportAddress() {
        String[] spamNumbers = HwCustMmsConfigImpl.getReportSpamNumber();
        if (spamNumbers.length == 1) {
            return spamNumbers[0];
        }
        return null;
    }

    /**
     * Both conditions must hold: the device property, read at class load, and the stored server
     * flag, which is on by default.
     */
    public static boolean isAutoDeleteFeatureEnable(Context context) {
        return (AUTO_DELETE_SUPPORT)
            && (getFeatureShownFromServer(context) == AUTO_DELETE_PREFERENCE_ENABLE_VALUE);
    }

    /**
     * The difference is cut to whole seconds by integer division before the comparison. For
     * example, a local time of 100000 and a server time of 159999 give 59 seconds, so the result
     * is true; 160000 gives 60 seconds, so the result is false. A server time of 0 is always
     * accepted.
     */
    public static boolean isLocalTimeRight(long localTimeMillis, long serverTime) {
        return (Math.abs((localTimeMillis - serverTime) / SECOND_TO_MILLI) < TIME_DIFF_MAX)
            || (serverTime == 0L);
    }

    /**
     * Returns false when slide rendering is off or the slideshow is empty.
     */
    public static boolean isMultiTextSlideExist(Slideshow slideshow) {
        boolean isSupportMmsRenderingSlide = HwCustMmsConfigImpl.getSupportMmsRenderingSlide();
        boolean res = false;
        if ((!isSupportMmsRenderingSlide) || (slideshow == null) || (slideshow.size() == 0)) {
            return res;
        }
        int slideSize = slideshow.size();
        int slideTextNum = 0;
        boolean firstSlideText = false;
        // Stops as soon as a second slide with text is found.
        for (int i = 0; i < slideSize; i++) {
            boolean slideTextExist = slideshow.get(i).hasText();
            if (slideTextExist) {
                if (i == 0) {
                    firstSlideText = true;
                }
                slideTextNum++;
                if (slideTextNum > 1) {
                    res = true;
                    break;
                }
            }
        }
        // Otherwise true unless the first slide holds the only text
        if (!firstSlideText) {
            res = true;
        }
        return res;
    }

    public static boolean isSmartRingtoneSupported() {
        return (!TextUtils.isEmpty(SENT_TONE))
            || (!TextUtils.isEmpty(RECEIVE_TONE))
            || (!TextUtils.isEmpty(IN_CHAT_TONE));
    }

    /**
     * Needs a telephony manager and then requires both Wi-Fi calling to be available and IMS to be
     * registered. Any exception from these calls is logged and gives false.
     */
    public static boolean isWifiCallEnabled() {
        TelephonyManager tm = MmsApp.getDefaultTelephonyManager();
        if (tm != null) {
            try {
                boolean isWifiCallEnabled = HwTelephonyManager.isWifiCallingAvailable();
                boolean isImsRegistered = HwTelephonyManager.getDefault().isImsRegistered();
                CspLog.info(TAG, "isWifiCallingAvailable = " + isWifiCallEnabled
                        + " isImsRegistered = " + isImsRegistered);
                return isWifiCallEnabled && isImsRegistered;
            } catch (Exception e) {
                CspLog.error(TAG, "isWifiCallEnabled error ");
            }
        }
        return false;
    }

    /**
     * Posts under the fixed id 1, so each later run replaces the previous deletion notice instead
     * of stacking a new one.
     */
    private static void notifyUser(Context context, int deleteCount) {
        if (deleteCount > 0) {
            String notify = context.getResources().getQuantityString(
                R.plurals.delete_message_count_notification, deleteCount, deleteCount);
            int pendingIntentFlags = 167772160;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context).setSmallIcon(R.drawable.stat_notify_sms).setContentText(notify);
            Intent targetIntent = new Intent(context, ConversationList.class);

            // The back stack is built so that tapping the notice opens ConversationList with its
            // declared parent activities beneath it.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(ConversationList.class);
            stackBuilder.addNextIntent(targetIntent);
            PendingIntent pendingIntent = NotificationIntents.getDeleteIntent(context);

            // Request code 0 with these flags; autoCancel removes the notice once it is tapped.
            builder.setContentIntent(stackBuilder.getPendingIntent(0, pendingIntentFlags));
            builder.setDeleteIntent(pendingIntent);
            builder.setAutoCancel(true);

            context.getSystemService(NotificationManager.class).notify(1, builder.build());
        }
    }

    /**
     * Only queues the request and returns at once; the tone is prepared and played in order on the
     * handler thread. Null input is ignored.
     */
    public static void playTone(Context context, Uri toneUri) {

        if ((context == null) || (toneUri == null)) {
            return;
        }
        // This check-then-create step is not synchronized, so callers are expected to call this
        // from a single thread.
        if (sToneHandler == null) {
            HandlerThread sToneHandlerThread = new HandlerThread(
                "ToneHandlerThread");
            sToneHandlerThread.start();
            sToneHandler = new ToneHandler(sToneHandlerThread.getLooper(), context);
        }
        Message msg = sToneHandler.obtainMessage();
        msg.what = SMART_PLAY_TONE;
        msg.obj = toneUri;
        sToneHandler.sendMessage(msg);
    }

    /**
     * Each setter returns at once without a context and writes through commit, so the value is
     * stored before the method returns.
     */
    public static void setAutoDeleteDiffAlaram(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AUTO_DELETE_DIFF_INTERVAL, enable);
        editor.commit();
    }

    public static void setAutoDeleteValidity(Context context, int numDays) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(TIME_BASED_AUTO_DELETE_VALIDITY_KEY, numDays);
        editor.commit();
    }

    public static void setFeatureShownFromServer(Context context, int enabled) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(AUTO_DELETE_FEATURE_ENABLE, enabled);
        editor.commit();
    }

    public static void setIsAutoDeletePreferenceEnabled(Context context, boolean isEnabled) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(TIME_BASED_AUTO_DELETE_KEY, isEnabled);
        editor.commit();
    }

    private static void setLastAutoDeleteTime(Context context, long lastSyncTimeMillis) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("pref_key_auto_delete_last_sync", lastSyncTimeMillis);
        editor.commit();
    }

    /**
     * Does nothing unless the user preference is on. The configured interval is in minutes and is
     * multiplied by a long, so it cannot overflow int; for example, 1440 becomes 86,400,000 ms.
     * The first alarm fires one interval from now and then repeats at that interval.
     */
    public static void triggerAutoDeleteAlaram(Context context) {
        if ((context == null) || (!getAutoDeletePreferenceEnable(context))) {
            return;
        }
        CspLog.info(TAG, "Triggered auto delete alaram");
        long autoDeleteTime = HwCustMmsConfigImpl.getAutoDeleteTimeInterval() * MIN_TO_MILLI;
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        PendingIntent pi = createAutoDeleteIntent(context);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + autoDeleteTime, autoDeleteTime, pi);
    }

    /**
     * Runs only once: the done flag is saved in the same commit as the tone URIs, so later calls
     * return early even if no tone was found.
     */
    public static void updateDefaultRingTones(Context context) {
        if ((!isSmartRingtoneSupported()) || (context == null)) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.getBoolean(IS_DEFAULT_TONE_SET, false)) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_DEFAULT_TONE_SET, true);
        String sentToneUri = getRingtoneUriByDisplayNameEx(context, getSentRingTone());
        String receivedToneUri = getRingtoneUriByDisplayNameEx(context, getReceivedTone());
        String inChatToneUri = getRingtoneUriByDisplayNameEx(context, getInChatTone());

        if (!TextUtils.isEmpty(sentToneUri)) {
            editor.putString(PREF_KEY_SEND_MESSAGE_TONE_URI, sentToneUri);
        }
        if (!TextUtils.isEmpty(inChatToneUri)) {
            editor.putString(PREF_KEY_RECEIVE_IN_CHAT_MESSAGE_TONE_URI, inChatToneUri);
        }
        // A received tone also becomes the app's default ringtone, and the notification-follow
        // option is turned off so this tone is used.
        if (!TextUtils.isEmpty(receivedToneUri)) {
            MmsConfig.setDefaultRingtone(context, receivedToneUri);
            editor.putString("pref_key_ringtone",
                    receivedToneUri);
            editor.putBoolean("pref_mms_is_follow_notification", false);
        }
        editor.commit();
    }

    /**
     * When empty forward subjects are not supported and the original subject is null or only
     * whitespace, that original value is returned in place of the current one. For example, an
     * original of "  " returns "  ". Otherwise the current subject is returned.
     */
    public static String updateForwardSubject(String currentSubject, String originalSubject) {
        if (!HwCustMmsConfigImpl.supportEmptyFwdSubject()) {
            if ((originalSubject == null) || (TextUtils.getTrimmedLength(originalSubject) == 0)) {
                return originalSubject;
            }
        }
        return currentSubject;
    }

    public static void viewSimpleSlideshow(Context context, MediaPart part) {
        if ((context == null) || (!HwCustMmsConfigImpl.getSupportMmsRenderingSlide())) {
            return;
        }
        if (part == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(GALLERY_DISPLAY_MODE, true);
        intent.putExtra("android.intent.extra.TITLE", part.getName());

        String contentType = part.getContentType();
        Uri partUri = part.getUri();
        // DRM message and DRM content parts are given the original MIME type of the protected
        // content, when the part has a URI.
        if (("application/vnd.oma.drm.message".equals(contentType))
            || ("application/vnd.oma.drm.content".equals(contentType))) {
            if (partUri != null) {
                contentType = MmsApp.getApplication().getDrmManagerClient()
                        .getOriginalMimeType(partUri);
            }
        }

        // Nothing is launched without both a URI and a type; the title and display-mode extras set
        // above are then dropped.
        if ((partUri == null) || (contentType == null)) {
            return;
        }
        intent.setDataAndType(partUri, contentType);
        // A part with an unknown file name and the generic stream type is opened as an image.
        if ((LayoutUtils.isUnknownFileName(part.getName()))
            && ("application/oct-stream".equals(contentType))) {
            intent.setDataAndType(partUri, "image/*");
        }
        IntentExEx.addHwFlags(intent, 16);

        Intent galleryIntent = ActivityLauncher.wrapIntent(
                context, intent, intent.getType());

        // The chosen content type is saved before launching, so it is stored even when the launch
        // fails.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putString(CONTENT_TYPE, contentType);
        editor.commit();
        try {
            context.startActivity(galleryIntent);
        } catch (Exception e) {
            CspLog.error(TAG,
                    "Unsupported Format,startActivity(intent) error,intent : "
                            + galleryIntent);
            String exceptionMsg = context.getResources().getString(
                    R.string.unsupported_media_format_Toast, "");
            LayoutUtils.showToast(context, exceptionMsg, null);
        }
    }

    /**
     * Same as the other overload, but the interval is given directly in milliseconds and is used
     * both for the first delay and for the repeat period.
     */
    public static void triggerAutoDeleteAlaram(Context context, long nextDeleteAlarmInterval) {
        if ((context == null) || (!getAutoDeletePreferenceEnable(context))) {
            return;
        }
        CspLog.info(TAG, " Triggered auto delete alarm interval as input");
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        PendingIntent pi = createAutoDeleteIntent(context);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + nextDeleteAlarmInterval, nextDeleteAlarmInterval, pi);
    }

    /**
     * Runs on the tone thread; each SMART_PLAY_TONE message creates its own MediaPlayer, so tones
     * queued one after another do not share a player.
     */
    private static class ToneHandler extends Handler {
        Context mContext;

        ToneHandler(Looper looper, Context context) {
            super(looper);
            this.mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            Uri toneUri;
            switch (msg.what) {
                case SMART_PLAY_TONE:
                    Object msgObj = msg.obj;
                    // Messages without a Uri payload are ignored.
                    if (!(msgObj instanceof Uri)) {
                        return;
                    }
                    toneUri = (Uri) msgObj;
                    if (mContext == null) {
                        return;
                    }
                    MediaPlayer toneMediaPlayer = null;
                    final AudioManager audioManager = mContext.getSystemService(AudioManager.class);

                    toneMediaPlayer = new MediaPlayer();
                    try {
                        toneMediaPlayer.setDataSource(mContext, toneUri);
                        // While a call is active, the volume is lowered to 0.125 and notification
                        // audio attributes are set. The stream type set next applies in every
                        // case.
                        if ((MmsApp.getDefaultTelephonyManager() != null)
                            && (MmsApp.getDefaultTelephonyManager().getCallState()
                                != TelephonyManager.CALL_STATE_IDLE)) {
                            toneMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                            toneMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                        }
                        toneMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        // prepare blocks this handler thread, not the caller of playTone, until
                        // the file is ready.
                        toneMediaPlayer.prepare();
                        // Transient focus that lets other audio duck is requested here and given
                        // up on completion or on error.
                        audioManager.requestAudioFocus(null, AudioManager.STREAM_NOTIFICATION,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                        toneMediaPlayer.start();
                        // On completion, the player stops, is released and gives back audio focus.
                        toneMediaPlayer.setOnCompletionListener(
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mpc) {
                                    if (mpc != null) {
                                        mpc.stop();
                                        mpc.release();
                                    }
                                    audioManager.abandonAudioFocus(null);
                                }
                            });
                    } catch (IOException tempIE) {
                        CspLog.error(TAG, "handleMessage:SMART_PLAY_TONE Exception");
                        toneMediaPlayer.stop();
                        toneMediaPlayer.release();
                        audioManager.abandonAudioFocus(null);
                    } catch (RuntimeException tempRE) {
                        CspLog.error(TAG, "handleMessage:SMART_PLAY_TONE Exception");
                        toneMediaPlayer.release();
                        audioManager.abandonAudioFocus(null);
                    }
                    break;
            }
        }
    }
}
