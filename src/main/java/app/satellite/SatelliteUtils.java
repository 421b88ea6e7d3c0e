/*
 * Gathers static helpers for satellite messaging: it reads and writes flags in a private
 * preference file named "satellite", reads global settings to tell which satellite mode is on,
 * counts satellite threads and their messages through the SMS provider, and shows confirmation
 * dialogs. Calls into the satellite managers go through reflection, and each failure is logged and
 * turned into a default (-1, 0 or no action) instead of being thrown; sendMessageBySatellite is
 * the exception, because it calls directly. Location state is shared through two static fields.
 * updateLocation and updateLocationState fill the last fix, which the getters and isLocationFresh
 * read, while updateLocationText renders a fix into a text view and, on its non-Beidou path,
 * stores the short text returned by getLocationText. The non-Beidou description places the
 * refresh-time label before the age of the fix, and getDisplaySmsBody cuts a body at the last
 * occurrence of that label.
 */
package app.satellite;

import localsearch.QueryUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.View;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.telephony.satellite.HnSatelliteManager;
import com.hihonor.android.telephony.satellite.HnSatelliteSmsManager;
import com.hihonor.android.widget.HwTextView;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.MainHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.satellite.SatelliteLocationHelper.LocationFix;

import config.BuildFlags;

import selleza.SelleZaManager;

import satellite.location.SatelliteLocation;

public class SatelliteUtils {
    private static final String TAG = "SatelliteManager";
    public static int STATE_ACTIVE = 1;
    public static int STATE_INACTIVE = 2;
    /**
     * The application's context, for checks made away from any screen; null when the class is
     * loaded before the application exists.
     */
    public static Context appContext = MmsApp.getApplication() == null ? null
            : MmsApp.getApplication().getApplicationContext();
    /**
     * Last location fix, shared by every caller in the process. It stays null until updateLocation
     * or updateLocationState first runs, and after that it is updated in place rather than
     * replaced. While it is null the getters below return 0 or false.
     */
    private static LocationFix lastLocation = null;
    /**
     * Short "prefix + latitude,longitude" text saved by updateLocationText on its non-Beidou path
     * only. It stays null until that path succeeds once.
     */
    private static String locationText = null;
    /**
     * Every flag and counter in this class is kept in this single private preference file, so keys
     * must stay unique across the getters and setters below.
     */
    private static SharedPreferences getSatellitePreferences(Context context) {
        return context.getSharedPreferences("satellite", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to false until setLocationLengthNotified has stored true. No method here ever
     * clears it.
     */
    public static boolean isLocationLengthNotified(Context context) {
        return getSatellitePreferences(context).getBoolean("satellite_location_length_notified", false);
    }

    /**
     * The key string must match setLocationSecurityNotified character for character, including its
     * embedded space, or the flag reads as false forever.
     */
    public static boolean isLocationSecurityNotified(Context context) {
        return getSatellitePreferences(context).getBoolean("satellite_location_security _notified", false);
    }

    /**
     * A null context answers true, the same as the default when the key was never written. Callers
     * therefore treat an unknown state as a first send.
     */
    public static boolean isFirstSendBeidouMessage(Context context) {
        if (context == null) {
            return true;
        }
        return getSatellitePreferences(context).getBoolean("first_send_beidou_message", true);
    }

    /**
     * On SDK levels above VANILLA_ICE_CREAM, a single "type in operation" setting is read, and any
     * nonzero value means some satellite mode is on. On older levels, "satellite_mode_enabled" is
     * read instead. A missing setting reads as 0, so the answer is "off".
     */
    public static boolean isSatelliteModeOff() {
        Context context = MmsApp.getApplication().getApplicationContext();
        boolean modeOff = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (Settings.Global.getInt(context.getContentResolver(), "hn_satellite_type_in_operation", 0) != 0) {
                modeOff = false;
            }
        } else {
            if (Settings.Global.getInt(context.getContentResolver(), "satellite_mode_enabled", 0) != 0) {
                modeOff = false;
            }
        }
        CspLog.info(TAG, "current isSatelliteModeOff == " + modeOff);
        return modeOff;
    }

    /**
     * Returns -1 when the key was never written, which lets callers tell "never set" apart from a
     * stored count of 0. It reads from the application context, so it works without any screen.
     */
    public static int getShowReceiveMsgTips() {
        return getSatellitePreferences(MmsApp.getApplication().getApplicationContext()).getInt("show_satellite_receive_msg_tips", -1);
    }

    /**
     * Reports whether the satellite_threads provider table has at least one row. The inner catch
     * closes the cursor and rethrows, so it is released even when getCount fails. Any SQL,
     * security or other failure is logged and answered as false.
     */
    private static boolean hasBeiDouMessage(Context context) {
        int count = 0;
        if (context == null) {
            CspLog.error(TAG, "context is null");
            return false;
        }
        Uri messageUri = Uri.parse("content://sms/satellite_threads");
        try {
            // Only the _id column is requested, because the row count is the only thing used.
            Cursor cursor = QueryUtils.query(context, messageUri, new String[]{"_id"}, null, null, null);
            if (cursor != null) {
                try {
                    count= cursor.getCount();
                    CspLog.info(TAG, "hasBeiDouMessage count:" + count);

                } catch (Throwable th) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            // This close is reached only on the normal path; on failure the inner catch above has
            // already closed the cursor before rethrowing.
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            CspLog.error(TAG, "SQLException exception");
            return false;
        } catch (SecurityException e2) {
            CspLog.error(TAG, "hasBeiDouMessage error");
            return false;
        } catch (Exception e3) {
            CspLog.error(TAG, "hasBeiDouMessage exception");
            return false;
        }
        return count > 0;
    }

    /**
     * Checks run in a fixed order: null context, then owner user, then SelleZa para space, then
     * existing satellite threads, then package and switch. Threads that already exist enable the
     * feature even when the switch is off. This keeps old conversations reachable, but only for
     * the owner user outside the para space.
     */
    public static boolean isBeidouMessageEnabled(Context context) {
        if (context == null) {
            CspLog.error(TAG, "context is null");
            return false;
        } else if (!BuildFlags.isOwnerUser()) {
            CspLog.info(TAG, "isBeidouMessageEnabled is not owner ");
            return false;
        } else if (SelleZaManager.getInstance().isCurrentUserParaSpace()) {
            CspLog.info(TAG, "isBeidouMessageEnabled isInSelleZa");
            return false;
        } else if (hasBeiDouMessage(context)) {
            CspLog.info(TAG, "isBeidouMessageEnabled hasBeiDouMessage");
            return true;
        } else {
            return isSatelliteApkInstalledAndBeidouSwitchOpen(context);
        }
    }

    /**
     * Both conditions must hold: the package "com.hihonor.satellite" is installed, and the global
     * "beidou_satellite_enabled" setting equals exactly 1. Any other value, or a missing setting
     * (read as 0), counts as closed.
     */
    public static boolean isSatelliteApkInstalledAndBeidouSwitchOpen(Context context) {
        boolean switchOpen = false;
        if (context == null) {
            CspLog.error(TAG, "isSatelliteApkInstalledAndBeidouSwitchOpen context is null");
            return false;
        } else if (!ActivityLauncher.isAppInstalled(context, "com.hihonor.satellite")) {
            CspLog.info(TAG, "isSatelliteApkInstalledAndBeidouSwitchOpen apk not install");
            return false;
        } else {
            if (1 == Settings.Global.getInt(context.getContentResolver(), "beidou_satellite_enabled", 0)) {
                switchOpen = true;
            }
            return switchOpen;
        }
    }

    /**
     * On newer SDKs the shared type setting must equal 2. On older ones, "satellite_mode_enabled"
     * must be exactly 1 and TianTong mode must be off. So, for example, satellite_mode_enabled = 1
     * together with tiantong_satellite_enabled = 1 answers false.
     */
    public static boolean isBeidouSatelliteModeOn() {
        Context context = MmsApp.getApplication().getApplicationContext();
        boolean modeOn = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (Settings.Global.getInt(context.getContentResolver(), "hn_satellite_type_in_operation", 0) != 2) {
                modeOn = false;
            }
        } else {
            if (isTianTongSatelliteModeOn() || Settings.Global.getInt(context.getContentResolver(), "satellite_mode_enabled", 0) != 1) {
                modeOn = false;
            }
        }
        CspLog.info(TAG, "current isBeidouSatelliteModeOn == " + modeOn);
        return modeOn;
    }

    /**
     * On newer SDKs the shared type setting must equal 1. On older SDKs a separate
     * "tiantong_satellite_enabled" flag must equal 1. Together with isBeidouSatelliteModeOn, the
     * newer setting is read as 0 = off, 1 = TianTong and 2 = Beidou.
     */
    public static boolean isTianTongSatelliteModeOn() {
        Context context = MmsApp.getApplication().getApplicationContext();
        boolean modeOn = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (Settings.Global.getInt(context.getContentResolver(), "hn_satellite_type_in_operation", 0) != 1) {
                modeOn = false;
            }
        } else {
            if (Settings.Global.getInt(context.getContentResolver(), "tiantong_satellite_enabled", 0) != 1) {
                modeOn = false;
            }
        }
        CspLog.info(TAG, "current isTianTongSatelliteModeOn == " + modeOn);
        return modeOn;
    }

    /**
     * Sends an update with empty values to the read_all path of the satellite threads provider,
     * which decides which rows change. The callback runs on the same thread, only after update
     * returns. If update throws, the callback never runs.
     */
    private static void updateBeidouMsgAllRead(Context context, Runnable runnable) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri beidouUri = Uri.parse("content://sms/satellite_threads/read_all");
        ContentValues values = new ContentValues();
        int count = contentResolver.update(beidouUri, values, null, null);
        CspLog.debug(TAG, "updateBeidouMsgAllRead: count = " + count);
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Uses commit, which writes synchronously and returns a result that is ignored here. A check
     * made right after this call already sees true.
     */
    public static void setLocationLengthNotified(Context context) {
        getSatellitePreferences(context).edit().putBoolean("satellite_location_length_notified", true).commit();
    }

    /**
     * Writes with commit under the same spaced key that isLocationSecurityNotified reads, so the
     * two must be changed together.
     */
    public static void setLocationSecurityNotified(Context context) {
        getSatellitePreferences(context).edit().putBoolean("satellite_location_security _notified", true).commit();
    }

    /**
     * A null context makes this a no-op. The dialog can be cancelled, and cancelling it through
     * back or an outside touch invokes neither listener.
     */
    public static void showFirstSendBeidouTipsDialog(Context context, DialogInterface.OnClickListener posLinster, DialogInterface.OnClickListener negLinster) {
        if (context == null) {
            return;
        }
        String msg = context.getResources().getString(R.string.beidou_satellite_frist_send_tips);
        new AlertDialog.Builder(context).setCancelable(true).setMessage(msg).setPositiveButton(R.string.mediapicker_perimission_request, posLinster).setNegativeButton(R.string.no, negLinster).show();
    }

    /**
     * Shows a single-button notice. A null context does nothing, and cancelling the dialog skips
     * posListener.
     */
    public static void showBeidouMessageInvalidDialog(Context context, DialogInterface.OnClickListener posListener) {
        if (context == null) {
            return;
        }
        String msg = context.getResources().getString(R.string.beidou_message_invalid_notice);
        new AlertDialog.Builder(context).setCancelable(true).setMessage(msg).setPositiveButton(R.string.yes, posListener).show();
    }

    /**
     * The negative label comes from a resolved string rather than a resource id. A null context
     * shows nothing.
     */
    public static void showBeidouLocationNoticeDialog(Context context, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        if (context == null) {
            return;
        }
        String msg = context.getResources().getString(R.string.beidou_message_location_notice);
        new AlertDialog.Builder(context).setCancelable(true).setMessage(msg).setPositiveButton(R.string.mediapicker_perimission_request, posListener).setNegativeButton(context.getResources().getString(R.string.notice_prohibit), negListener).show();
    }

    /**
     * Calls notifySatelliteProcessState(int) on a new HnSatelliteManager through reflection. Every
     * failure, including failures thrown inside the target, is only logged, so the caller never
     * learns whether the state was delivered.
     */
    @SuppressLint({"NewApi", "MagicNewApi"})
    public static void notifyProcessState(Context context, int state) {
        CspLog.info(TAG, "bdsatellite notifySatelliteProcessState:" + state);
        try {
            Class<?> hnSatelliteManagerClass = Class.forName("com.hihonor.android.telephony.satellite.HnSatelliteManager");
            Method notifyMethod = hnSatelliteManagerClass.getMethod("notifySatelliteProcessState", Integer.TYPE);
            Object hnSatelliteManager = new HnSatelliteManager(context);
            notifyMethod.invoke(hnSatelliteManager, Integer.valueOf(state));
        } catch (ClassNotFoundException e) {
            CspLog.error(TAG, "notifySatelliteProcessState ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException ne) {
            CspLog.error(TAG, "notifySatelliteProcessState NoSuchMethodException:" + ne.getMessage());
        } catch (InvocationTargetException e) {
            CspLog.error(TAG, "notifySatelliteProcessState InvocationTargetException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            CspLog.error(TAG, "notifySatelliteProcessState IllegalAccessException:" + e.getMessage());
        } catch (Exception e) {
            CspLog.error(TAG, "notifySatelliteProcessState Exception:" + e.getMessage());
        }
    }

    /**
     * Unlike the Beidou dialogs, this one has no null check, so context must be non-null or
     * getResources throws.
     */
    public static void showSatelliteLocationSecurityDialog(Context context, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        String msg = context.getResources().getString(R.string.satellite_location_security);
        new AlertDialog.Builder(context).setCancelable(true).setMessage(msg).setTitle(R.string.satellite_information_collection_rule).setPositiveButton(R.string.mediapicker_perimission_request, posListener).setNegativeButton(R.string.no, negListener).show();
    }

    /**
     * The negative button has no listener and only dismisses the dialog. context must be non-null.
     */
    public static void showLocationUseDialog(Context context, DialogInterface.OnClickListener posListener) {
        String msg = context.getResources().getString(R.string.satellite_location_use_text_number);
        new AlertDialog.Builder(context).setCancelable(true).setMessage(msg).setPositiveButton(R.string.yes, posListener).setNegativeButton(R.string.no, null).show();
    }

    /**
     * Same shape as showBeidouLocationNoticeDialog but with different text and a "no" label. A
     * null context shows nothing.
     */
    public static void showBeidouLocationSecurityDialog(Context context, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        if (context == null) {
            return;
        }
        String msg = context.getResources().getString(R.string.beidou_satellite_location_security);
        new AlertDialog.Builder(context).setCancelable(true).setMessage(msg).setPositiveButton(R.string.mediapicker_perimission_request, posListener).setNegativeButton(R.string.no, negListener).show();
    }

    /**
     * Looks up requestReceiveSatelliteMsg(int, PendingIntent) by reflection and invokes it with
     * the slot and intent. Any failure is logged and swallowed, so no intent fires in that case.
     */
    @SuppressLint({"NewApi", "MagicNewApi"})
    public static void requestReceiveBeidouMessage(Context context, int slotId, PendingIntent intent) {
        CspLog.info(TAG, "request receive beidou msg.");
        try {
            Class<?> smsManagerClass = Class.forName("com.hihonor.android.telephony.satellite.HnSatelliteSmsManager");
            Method sendMethod = smsManagerClass.getMethod("requestReceiveSatelliteMsg", Integer.TYPE, PendingIntent.class);
            Object smsManager = new HnSatelliteSmsManager(context);
            sendMethod.invoke(smsManager, slotId, intent);
        } catch (ClassNotFoundException e) {
            CspLog.error(TAG, "requestReceiveBeidouMsg ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException ne) {
            CspLog.error(TAG, "requestReceiveBeidouMsg NoSuchMethodException:" + ne.getMessage());
        } catch (InvocationTargetException e) {
            CspLog.error(TAG, "requestReceiveBeidouMsg InvocationTargetException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            CspLog.error(TAG, "requestReceiveBeidouMsg IllegalAccessException:" + e.getMessage());
        } catch (Exception e) {
            CspLog.error(TAG, "requestReceiveBeidouMsg Exception:" + e.getMessage());
        }
    }

    /**
     * Counts SMS rows whose thread_id appears in the satellite_threads table, using a subquery
     * inside the selection. A null context or any query failure yields 0. A failure after getCount
     * returns the count already read.
     */
    public static int getBeidouTotalMsgCount(Context context) {
        Cursor threadCursor;
        int count = 0;
        if (context == null) {
            CspLog.error(TAG, "getBeidouTotalMsgCount: context is null");
            return 0;
        }
        String[] projection = {"thread_id"};
        try {
            // Only thread_id is projected, because the count of rows is all that is used.
            threadCursor = QueryUtils.query(context, Telephony.Sms.CONTENT_URI, projection, "thread_id in (SELECT _id from satellite_threads)", null, null);
            if (threadCursor != null) {
                try {
                    count = threadCursor.getCount();
                    CspLog.info(TAG, "getBeidouTotalMsgCount count:" + count);

                } catch (Throwable th) {
                    try {
                        threadCursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            if (threadCursor != null) {
                threadCursor.close();
            }
        } catch (SQLException e) {
            CspLog.error(TAG, "getBeidouTotalMsgCount: SQLException exception");
        } catch (SecurityException e2) {
            CspLog.error(TAG, "getBeidouTotalMsgCount error");
        } catch (Exception e3) {
            CspLog.error(TAG, "getBeidouTotalMsgCount exception");
        }
        return count;
    }

    /**
     * Works like getBeidouTotalMsgCount, with a bound read = "0" added, so only unread satellite
     * messages are counted. Every failure path returns 0.
     */
    public static int getBeidouUnreadMsgCount(Context context) {
        Cursor threadCursor;
        int count = 0;
        if (context == null) {
            CspLog.error(TAG, "getBeidouUnreadMsgCount: context is null");
            return 0;
        }
        String[] projection = {"thread_id"};
        String[] args = {"0"};
        try {
            threadCursor = QueryUtils.query(context, Telephony.Sms.CONTENT_URI, projection, "read = ? AND thread_id in (SELECT _id from satellite_threads)", args, null);
            if (threadCursor != null) {
                try {
                    count = threadCursor.getCount();
                    CspLog.info(TAG, "getBeidouUnreadMsgCount count:" + count);
                } catch (Throwable th) {
                    try {
                        threadCursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            if (threadCursor != null) {
                threadCursor.close();
            }
        } catch (SQLException e) {
            CspLog.error(TAG, "getBeidouUnreadMsgCount: SQLException exception");
        } catch (SecurityException e2) {
            CspLog.error(TAG, "getBeidouUnreadMsgCount error");
        } catch (Exception e3) {
            CspLog.error(TAG, "getBeidouUnreadMsgCount exception");
        }
        return count;
    }

    /**
     * Calls the manager directly instead of through reflection, so any exception it throws reaches
     * the caller.
     */
    @SuppressLint({"NewApi", "MagicNewApi"})
    public static void sendMessageBySatellite(Context context, String dest, String text, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        CspLog.info(TAG, "send message by satellite.");
        new HnSatelliteSmsManager(context).sendMultipartTextMessage(dest, text, parts, sentIntents, deliveryIntents);
    }

    /**
     * Resolves the six-argument sendTextMessage overload (List, int, double, double, String,
     * PendingIntent) by reflection. Longitude is passed before latitude, matching the order of the
     * parameter types looked up here. Failures are logged only, so intent is never fired for them.
     */
    @SuppressLint({"NewApi", "MagicNewApi"})
    public static void sendBeidouMessageWithPosition(Context context, ArrayList<String> destList, int slotId, double longitude, double latitude, String msg, PendingIntent intent) {
        CspLog.info(TAG, "send message by beidou satellite with position.");
        try {
            Class<?> smsManagerClass = Class.forName("com.hihonor.android.telephony.satellite.HnSatelliteSmsManager");
            Method sendMethod = smsManagerClass.getMethod("sendTextMessage", List.class, Integer.TYPE, Double.TYPE, Double.TYPE, String.class, PendingIntent.class);
            Object smsManager = new HnSatelliteSmsManager(context);
            sendMethod.invoke(smsManager, destList, Integer.valueOf(slotId), Double.valueOf(longitude), Double.valueOf(latitude), msg, intent);
        } catch (ClassNotFoundException e) {
            CspLog.error(TAG, "sendTextMessage ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException ne) {
            CspLog.error(TAG, "sendTextMessage NoSuchMethodException:" + ne.getMessage());
        } catch (InvocationTargetException e) {
            CspLog.error(TAG, "sendTextMessage InvocationTargetException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            CspLog.error(TAG, "sendTextMessage IllegalAccessException:" + e.getMessage());
        } catch (Exception e) {
            CspLog.error(TAG, "sendTextMessage Exception:" + e.getMessage());
        }
    }

    /**
     * Resolves the four-argument sendTextMessage overload, which has no coordinates. The exact
     * parameter types tell it apart from the positioned overload above.
     */
    @SuppressLint({"NewApi", "MagicNewApi"})
    public static void sendBeidouMessageWithoutPosition(Context context, ArrayList<String> destList, int slotId, String msg, PendingIntent intent) {
        CspLog.info(TAG, "send message by beidou satellite without postion.");
        try {
            Class<?> smsManagerClass = Class.forName("com.hihonor.android.telephony.satellite.HnSatelliteSmsManager");
            Method sendMethod = smsManagerClass.getMethod("sendTextMessage", List.class, Integer.TYPE, String.class, PendingIntent.class);
            Object smsManager = new HnSatelliteSmsManager(context);
            sendMethod.invoke(smsManager, destList, Integer.valueOf(slotId), msg, intent);
        } catch (ClassNotFoundException e) {
            CspLog.error(TAG, "sendTextMessage ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException ne) {
            CspLog.error(TAG, "sendTextMessage NoSuchMethodException:" + ne.getMessage());
        } catch (InvocationTargetException e) {
            CspLog.error(TAG, "sendTextMessage InvocationTargetException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            CspLog.error(TAG, "sendTextMessage IllegalAccessException:" + e.getMessage());
        } catch (Exception e) {
            CspLog.error(TAG, "sendTextMessage Exception:" + e.getMessage());
        }
    }

    /**
     * Returns 0 when the key is absent. It is written by setLocationForBeidouMessage.
     */
    public static int getLocationForBeidouMessage(Context context) {
        return getSatellitePreferences(context).getInt("location_for_beidou_message", 0);
    }

    /**
     * Uses apply, which updates memory at once and writes to disk later. A null context silently
     * skips the write.
     */
    public static void setFirstSendBeidouMessage(Context context, boolean isFirst) {
        if (context == null) {
            return;
        }
        getSatellitePreferences(context).edit().putBoolean("first_send_beidou_message", isFirst).apply();
    }

    /**
     * Always writes through the application context, so MmsApp must already have an application
     * when this is called.
     */
    public static void setShowReceiveMsgTips(int count) {
        getSatellitePreferences(MmsApp.getApplication().getApplicationContext()).edit().putInt("show_satellite_receive_msg_tips", count).apply();
    }

    /**
     * A null context skips the write, and getLocationForBeidouMessage then keeps returning its
     * previous value or 0.
     */
    public static void setLocationForBeidouMessage(Context context, int locationforBeidouMessage) {
        if (context == null) {
            return;
        }
        getSatellitePreferences(context).edit().putInt("location_for_beidou_message", locationforBeidouMessage).apply();
    }

    /**
     * Joins the prefix with both numbers, separated by a comma. With already-truncated inputs, for
     * example 39.904237 and 116.407437, the suffix is "39.904237,116.407437".
     */
    private static void saveLocationText(Context context, double latitude, double longitude) {
        locationText = LayoutUtils.getLocationPrefix(context) + latitude + "," + longitude;
    }

    /**
     * A null view is only logged. A null context sets the failure text but leaves visibility
     * unchanged. A null location makes the view visible and shows the failure text. Otherwise the
     * view is made visible and filled with either the Beidou or the full description. Any
     * exception while building the text falls back to the failure text.
     */
    public static void updateLocationText(Context context, HwTextView plainTextView, SatelliteLocation location, boolean isBeidou) {
        if (plainTextView == null) {
            CspLog.error(TAG, "updateLocationText textView is null");
        } else if (context == null) {
            CspLog.error(TAG, "updateLocationText context is null");
            plainTextView.setText(R.string.satellite_location_fail);
        } else if (location == null) {
            CspLog.error(TAG, "updateLocationText satelliteLocation is null");
            plainTextView.setVisibility(View.VISIBLE);
            plainTextView.setText(R.string.satellite_location_fail);
        } else {
            try {
                plainTextView.setVisibility(View.VISIBLE);
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                long timestamp = location.getBootTimeMs();
                // The Beidou path returns before altitude is read and before locationText is
                // saved, so getLocationText keeps its older value.
                if (isBeidou) {
                    plainTextView.setText(buildBeidouLocationDescription(context, latitude, longitude, timestamp));
                    return;
                }
                double altitude = location.getFusedMslAltitude();
                // Double.MAX_VALUE is treated as "no fused altitude", and the plain MSL altitude
                // is used instead.
                if (altitude == Double.MAX_VALUE) {
                    CspLog.warn(TAG, "can not get exact altitude");
                    altitude = location.getMslAltitude();
                }
                plainTextView.setText(buildLocationDescription(context, latitude, longitude, altitude, timestamp));
                // Coordinates are truncated to six decimals before saving, so the saved text does
                // not carry the full double digits.
                saveLocationText(context, roundCoordinate(latitude), roundCoordinate(longitude));
            } catch (Exception e) {
                plainTextView.setText(R.string.satellite_location_fail);
                CspLog.error(TAG, "updateLocationText exception");
            }
        }
    }

    // Formats a decimal coordinate as degrees, minutes and seconds.
    public static String formatCoordinate(double coordinate) {
        // The int cast truncates toward zero, so the sign stays only on the degree part. Minutes
        // and seconds are printed as absolute values. For example, 39.9042 gives 39, then 54.252
        // minutes, which becomes 54, and then 0.252 × 60 = 15.12, which becomes 15, so the result
        // is 39°54'15". For -116.4074 the result is -116°24'26".
        int degree = (int) coordinate;
        double minute = (coordinate - ((double) degree)) * 60.0d;
        int integerMinute = (int) minute;
        int second = (int) (Math.abs(minute - ((double) integerMinute)) * 60.0d);
        return degree + "°" + Math.abs(integerMinute) + "'" + second + "\"";
    }

    private static double roundCoordinate(double coordinate) {
        // Building from the string form keeps the shortest decimal digits of the double, so no
        // binary artifacts are rounded. DOWN truncates toward zero: 39.9042379 becomes 39.904237,
        // and -116.4074379 becomes -116.407437.
        BigDecimal bdVal =  new BigDecimal(String.valueOf(coordinate));
        return bdVal.setScale(6, RoundingMode.DOWN).doubleValue();
    }

    /**
     * Looks up updateSatelliteBusinessState(Executor, SatelliteBusinessStateCallback) and invokes
     * it. callback must be an instance of that callback class; any other object makes invoke
     * throw, and that error is only logged.
     */
    @SuppressLint({"NewApi", "MagicNewApi"})
    public static void updateBusinessState(Context context, ExecutorService executorService, Object callback) {
        try {
            Method method = HnSatelliteManager.class.getMethod("updateSatelliteBusinessState", Executor.class, Class.forName("com.hihonor.android.telephony.satellite.SatelliteBusinessStateCallback"));
            HnSatelliteManager satelliteManager = new HnSatelliteManager(context);
            method.invoke(satelliteManager, executorService, callback);
        } catch (ClassNotFoundException e) {
            CspLog.error(TAG, "getBeidouBusinessState ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException e3) {
            CspLog.error(TAG, "getBeidouBusinessState NoSuchMethodException:" + e3.getMessage());
        } catch (InvocationTargetException e2) {
            CspLog.error(TAG, "getBeidouBusinessState InvocationTargetException:" + e2.getMessage());
        } catch (IllegalAccessException e4) {
            CspLog.error(TAG, "getBeidouBusinessState IllegalAccessException:" + e4.getMessage());
        } catch (Exception e5) {
            CspLog.error(TAG, "getBeidouBusinessState Exception:" + e5.getMessage());
        }
    }

    /**
     * Returns 0 when no fix has been recorded. Otherwise it returns the stored timestamp, which
     * isLocationFresh compares in seconds since boot.
     */
    public static long getLocationTime() {
        if (lastLocation == null) {
            return 0;
        }
        return lastLocation.getTimestamp();
    }

    /**
     * Returns 0.0 when there is no fix. That value is a real coordinate, so check
     * isLocationAvailable first.
     */
    public static double getLatitude() {
        if (lastLocation == null) {
            return 0.0d;
        }
        return lastLocation.getLatitude();
    }

    /**
     * Returns 0.0 when there is no fix, the same value as a real longitude on the prime meridian.
     */
    public static double getLongitude() {
        if (lastLocation == null) {
            return 0.0d;
        }
        return lastLocation.getLongitude();
    }

    /**
     * Returns false without a fix. Otherwise the answer comes from the validity flag stored by the
     * last update.
     */
    public static boolean isLocationAvailable() {
        if (lastLocation == null) {
            return false;
        }
        return lastLocation.isValid();
    }

    /**
     * Converts milliseconds since boot to rounded seconds and takes the fix as fresh for at most
     * 1800 seconds (30 minutes). For example, an uptime of 10,000,000 ms is 10000 s: with a
     * timestamp of 8300 the difference is 1700, so the fix is fresh, while with 8100 the
     * difference is 1900, so it is stale.
     */
    public static boolean isLocationFresh() {
        if (lastLocation == null) {
            return false;
        }
        if (Math.round(((float) SystemClock.elapsedRealtime()) / 1000.0f) - lastLocation.getTimestamp() <= 1800) {
            return true;
        }
        return false;
    }

    /**
     * Invokes getMsgWaitTime(int) by reflection. It returns -1 both when the call fails and when
     * the result is not an Integer, so -1 cannot be told apart from a real wait time.
     */
    @SuppressLint({"NewApi", "MagicNewApi"})
    public static int getMsgWaitTime(Context context, int action) {
        CspLog.info(TAG, "get beidou msg wait time action:" + action);
        try {
            Class<?> smsManagerClass = Class.forName("com.hihonor.android.telephony.satellite.HnSatelliteSmsManager");
            Method getWaitTimeMethod = smsManagerClass.getMethod("getMsgWaitTime", Integer.TYPE);
            Object smsManager = new HnSatelliteSmsManager(context);
            Object waittime = getWaitTimeMethod.invoke(smsManager, action);
            if (waittime instanceof Integer) {
                return ((Integer) waittime).intValue();
            }
            CspLog.info(TAG, "waitTime invalid type");
            return -1;
        } catch (ClassNotFoundException e) {
            CspLog.error(TAG, "getMsgWaitTime ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException ne) {
            CspLog.error(TAG, "getMsgWaitTime NoSuchMethodException:" + ne.getMessage());
        } catch (InvocationTargetException e) {
            CspLog.error(TAG, "getMsgWaitTime InvocationTargetException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            CspLog.error(TAG, "getMsgWaitTime IllegalAccessException:" + e.getMessage());
        } catch (Exception e) {
            CspLog.error(TAG, "getMsgWaitTime Exception:" + e.getMessage());
        }
        return -1;
    }

    /**
     * Any status other than -1 or 3 counts as valid. A null context returns false before any
     * query, and lookup failures are reported as -1 and so also count as invalid.
     */
    public static boolean isBeidouAccountValid(Context context, int slotId) {
        boolean accountValid = false;
        if (context == null) {
            CspLog.error(TAG, "isBeidouAccountValid context is null");
            return false;
        }
        int status = getSatelliteAuthState(context, slotId);
        if (!(status == -1 || status == 3)) {
            accountValid = true;
        }
        return accountValid;
    }

    /**
     * Returns -1 for a null context, for any reflection failure, and for a result that is not an
     * Integer. isBeidouAccountValid relies on that -1.
     */
    @SuppressLint({"NewApi", "MagicNewApi"})
    public static int getSatelliteAuthState(Context context, int slotId) {
        CspLog.info(TAG, "bdsatellite getSatelliteAuthStateWithSlotId slotId:" + slotId);
        if (context == null) {
            CspLog.error(TAG, "bdsatellite context is null");
            return -1;
        }
        try {
            Class<?> managerClass = Class.forName("com.hihonor.android.telephony.satellite.HnSatelliteManager");
            Method authMethod = managerClass.getMethod("getSatelliteAuthStateWithSlotId", Integer.TYPE);
            Object manager = new HnSatelliteManager(context);
            Object result = authMethod.invoke(manager, slotId);
            if (result instanceof Integer) {
                CspLog.info(TAG, "bdsatellite result:" + ((Integer) result).intValue());
                return ((Integer) result).intValue();
            }
            CspLog.info(TAG, "getSatelliteAuthStateWithSlotId result invalid type");
            return -1;
        } catch (ClassNotFoundException e) {
            CspLog.error(TAG, "getSatelliteAuthStateWithSlotId ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException ne) {
            CspLog.error(TAG, "getSatelliteAuthStateWithSlotId NoSuchMethodException:" + ne.getMessage());
        } catch (InvocationTargetException e) {
            CspLog.error(TAG, "getSatelliteAuthStateWithSlotId InvocationTargetException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            CspLog.error(TAG, "getSatelliteAuthStateWithSlotId IllegalAccessException:" + e.getMessage());
        } catch (Exception e) {
            CspLog.error(TAG, "getSatelliteAuthStateWithSlotId Exception:" + e.getMessage());
        }
        return -1;
    }

    /**
     * Returns 0 for a null context, for any failure, or for a result that is not an Integer, so 0
     * also stands for "unknown".
     */
    @SuppressLint({"NewApi", "MagicNewApi"})
    public static int getSatelliteSupportType(Context context) {
        if (context == null) {
            CspLog.info(TAG, "bdsatellite context is null");
            return 0;
        }
        try {
            Class<?> managerClass = Class.forName("com.hihonor.android.telephony.satellite.HnSatelliteManager");
            Method suportMethod = managerClass.getMethod("getSatelliteSupportType");
            Object manager = new HnSatelliteManager(context);
            Object supportType = suportMethod.invoke(manager);
            if (supportType instanceof Integer) {
                CspLog.info(TAG, "bdsatellite getSatelliteSupportType:" + supportType);
                return ((Integer) supportType).intValue();
            }
            CspLog.info(TAG, "getSatelliteSupportType invalid type");
            return 0;
        } catch (ClassNotFoundException e) {
            CspLog.error(TAG, "getSatelliteSupportType ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException e2) {
            CspLog.error(TAG, "getSatelliteSupportType NoSuchMethodException:" + e2.getMessage());
        } catch (InvocationTargetException e3) {
            CspLog.error(TAG, "getSatelliteSupportType InvocationTargetException:" + e3.getMessage());
        } catch (IllegalAccessException e4) {
            CspLog.error(TAG, "getSatelliteSupportType IllegalAccessException:" + e4.getMessage());
        } catch (Exception e5) {
            CspLog.error(TAG, "getSatelliteSupportType Exception:" + e5.getMessage());
        }
        return 0;
    }

    /**
     * Returns null until updateLocationText has succeeded on its non-Beidou path.
     */
    public static String getLocationText() {
        return locationText;
    }

    /**
     * Reads the global "hn_satellite_card_slot" setting through the application context. A missing
     * setting gives slot 0.
     */
    public static int getSatelliteCardSlot() {
        return Settings.Global.getInt(MmsApp.getApplication().getApplicationContext().getContentResolver(), "hn_satellite_card_slot", 0);
    }

    /**
     * The age of the fix is the current uptime in rounded seconds minus timestamp. Below 60
     * seconds the text says "just now". From 60 seconds up, whole minutes are counted by integer
     * division, for example 150 s gives 2 and 7200 s gives 120. The refresh-time label is placed
     * in front of the age, so getDisplaySmsBody can later find it.
     */
    private static String buildLocationDescription(Context context, double latitude, double longitude, double altitude, long timestamp) {
        String latitudeDescription;
        String longitudeDescription;
        long duration = Math.round(((float) SystemClock.elapsedRealtime()) / 1000.0f) - timestamp;
        Resources res = context.getResources();
        // Only the sign chooses between the south and north templates. Latitude 0 counts as north,
        // and formatCoordinate keeps a minus sign on south degrees.
        if (latitude < 0.0d) {
            latitudeDescription = res.getString(R.string.satellite_south_latitude, new Object[]{formatCoordinate(latitude)});
        } else {
            latitudeDescription = res.getString(R.string.satellite_north_latitude, new Object[]{formatCoordinate(latitude)});
        }
        if (longitude < 0.0d) {
            longitudeDescription = res.getString(R.string.satellite_west_longitude, new Object[]{formatCoordinate(longitude)});
        } else {
            longitudeDescription = res.getString(R.string.satellite_east_longitude, new Object[]{formatCoordinate(longitude)});
        }
        // Altitude is rounded to the nearest whole meter; 123.5 becomes 124.
        String altitudeDescription = res.getString(R.string.satellite_altitude) + Math.round(altitude) + res.getString(R.string.satellite_meter);
        String durationDescription;
        if (duration < 60) {
            durationDescription = res.getString(R.string.time_format_just_now);
        } else if (duration < 3600) {
            durationDescription = res.getQuantityString(R.plurals.time_format_minute_ago, (int) (duration / 60), new Object[]{Integer.valueOf((int) (duration / 60))});
        } else {
            durationDescription = res.getQuantityString(R.plurals.time_format_minute_ago, (int) (duration / 60), new Object[]{Integer.valueOf((int) (duration / 60))});
        }
        return res.getString(R.string.satellite_location_description, new Object[]{latitudeDescription, longitudeDescription, altitudeDescription, res.getString(R.string.satellite_refresh_time) + durationDescription});
    }

    /**
     * Uses the same hemisphere choice and age rules as buildLocationDescription but leaves out
     * altitude. The age is passed without the refresh-time label.
     */
    public static String buildBeidouLocationDescription(Context context, double latitude, double longitude, long timestamp) {
        String latitudeDescription;
        Resources res = context.getResources();
        if (latitude < 0.0d) {
            latitudeDescription = res.getString(R.string.satellite_south_latitude, new Object[]{formatCoordinate(latitude)});
        } else {
            latitudeDescription = res.getString(R.string.satellite_north_latitude, new Object[]{formatCoordinate(latitude)});
        }
        String longitudeDescription;
        if (longitude < 0.0d) {
            longitudeDescription = res.getString(R.string.satellite_west_longitude, new Object[]{formatCoordinate(longitude)});
        } else {
            longitudeDescription = res.getString(R.string.satellite_east_longitude, new Object[]{formatCoordinate(longitude)});
        }
        long duration = Math.round(((float) SystemClock.elapsedRealtime()) / 1000.0f) - timestamp;
        String time;
        if (duration < 60) {
            time = res.getString(R.string.time_format_just_now);
        } else if (duration < 3600) {
            time = res.getQuantityString(R.plurals.time_format_minute_ago, (int) (duration / 60), new Object[]{Integer.valueOf((int) (duration / 60))});
        } else {
            time = res.getQuantityString(R.plurals.time_format_minute_ago, (int) (duration / 60), new Object[]{Integer.valueOf((int) (duration / 60))});
        }
        return context.getResources().getString(R.string.beidou_satellite_location_description, new Object[]{latitudeDescription, longitudeDescription,  time});
    }

    /**
     * Keeps the text that comes before the last occurrence of the refresh-time label and also
     * drops the one character just before the label. If the label is missing, lastIndexOf gives -1
     * and the end index -2 throws; a label at index 0 also throws, and so does a null body. Every
     * such case is caught and returns null.
     */
    public static String getDisplaySmsBody(Context context, String smsBody) {
        try {
            return smsBody.substring(0, smsBody.lastIndexOf(context.getResources().getString(R.string.satellite_refresh_time)) - 1);
        } catch (Exception e) {
            CspLog.error(TAG, "error getDisplaySmsBody");
            return null;
        }
    }

    /**
     * Records only success or failure, and zeroes the coordinates and timestamp of any previous
     * fix, so the getters then return 0.
     */
    public static void updateLocationState(boolean success) {
        if (lastLocation != null) {
            lastLocation.update(success, 0.0d, 0.0d, 0);
        } else {
            lastLocation = new LocationFix(success, 0.0d, 0.0d, 0);
        }
    }

    /**
     * Updates the existing fix in place when there is one, so every reader of lastLocation sees
     * the new values.
     */
    public static void updateLocation(boolean success, double latitude, double longitude, long timestamp) {
        if (lastLocation != null) {
            lastLocation.update(success, latitude, longitude, timestamp);
        } else {
            lastLocation = new LocationFix(success, latitude, longitude, timestamp);
        }
    }

    /**
     * A null context is only logged, and the task is not run. Otherwise the update and then the
     * task are handed to MainHandler.execute, so they run after this method returns rather than
     * inside it.
     */
    public static void updateBeidouMsgAllReadAsync(final Context context, final Runnable task) {
        if (context == null) {
            CspLog.error(TAG, "updateBeidouMsgAllRead: context is null");
        } else {
            MainHandler.getInstance().execute(() -> updateBeidouMsgAllRead(context, task));
        }
    }
}
