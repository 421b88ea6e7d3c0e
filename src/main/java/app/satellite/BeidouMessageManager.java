/*
 * Gates, tracks and finishes Beidou short-message sending and receiving from static state that all
 * callers share. Checks on satellite mode, the slot 0 and slot 1 accounts, the feature switch, the
 * wait time and the configured message types decide whether a send or receive may start.
 * startOvertimeTask saves the pending message URI and start time in the "satellite" preferences
 * and arms a 60-second task that pushes a failed-sent intent into TransactionManager unless
 * removeOverTimeTask clears the URI first; setInvalidMessageFailed settles or re-arms that
 * leftover later. One observer slot on satellite_mode_enabled serves both the send and receive
 * flows, and forwards events to the single listener set through setOnBeidouClipPowerOn.
 */
package app.satellite;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.transaction.SmsReceiver;
import com.android.mms.transaction.TransactionManager;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.app.HwProgressDialog;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

public class BeidouMessageManager {
    private static final String TAG = "BeidouMessageManager";
    /**
     * Timeout in milliseconds for a pending send; setInvalidMessageFailed measures elapsed time
     * against it, and startOvertimeTask schedules the same 60000 ms as a literal.
     */
    private static final int OVERTIME = 60 * 1000; //60s
    /**
     * A positive quota makes isNeedShowSearchView show the search view even when the Beidou switch
     * reads off.
     */
    public static int beidouQuota;
    public static int chunkSize = 200;
    /**
     * The mode that restoreLocationMode writes back whenever the current location mode differs.
     */
    public static int targetLocationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    /**
     * Fallback returned by getLocationMode when LOCATION_MODE is unset; it stays 0 unless a caller
     * assigns it.
     */
    public static int defaultLocationMode;
    /**
     * Volatile because it is set by callers and read in main-thread observer callbacks and in the
     * notify methods; while it is null every event is dropped.
     */
    private static volatile SatelliteMessageListener clipPowerListener;
    /**
     * Read by the receive observer at the moment the mode changes, not when the observer was
     * registered.
     */
    private static int slotId;
    /**
     * At most one dialog at a time, because showLoadingDialog dismisses the previous one under the
     * class lock.
     */
    private static HwProgressDialog loadingDialog;
    private static MessageItem uiCallback;
    /**
     * Created lazily and shared by every overtime task; removeOverTimeTask cancels it and sets it
     * to null, because a cancelled Timer cannot schedule again.
     */
    private static Timer overtimeTimer;
    /**
     * The notify methods and both observers call into this; onStateChanged receives the failure
     * reason from notifyStateChanged in its second argument.
     */
    public interface SatelliteMessageListener {
        void onProgress(int progress, int max);
        void onCompleted();
        void onStateChanged(int state, int subId);
        void onSlotChanged(int slotId);
    }

    /**
     * Mutable position holder; the constructor and update take longitude before latitude, so
     * argument order matters at call sites.
     */
    public static class PositionInfo {
        /**
         * 位置信息是否有效
         *
         */
        private boolean valid;

        /**
         * 纬度
         *
         */
        private double latitude;

        /**
         * 经度
         *
         */
        private double longitude;

        /**
         * 时间戳
         *
         */
        private long timestamp;

        /**
         * 北斗短报文位置信息
         *
         */
        public PositionInfo(boolean valid, double longitude, double latitude,
                                long timestamp) {
            // Arguments arrive longitude first, so each is assigned by name rather than by
            // position.
            this.valid = valid;
            this.latitude = latitude;
            this.longitude = longitude;
            this.timestamp = timestamp;
        }

        /**
         * getTimestamp
         *
         * @return 返回时间戳
         */
        public long getTimestamp() {
            return timestamp;
        }

        /**
         * getLatitude
         *
         * @return 返回纬度
         */
        public double getLatitude() {
            return latitude;
        }

        /**
         * getLongitude
         *
         * @return 返回经度
         */
        public double getLongitude() {
            return longitude;
        }

        /**
         * isValid
         *
         * @return true:valid
         */
        public boolean isValid() {
            return valid;
        }

        /**
         *
         * 更新位置信息
         * @param valid 是否有效
         * @param lon 经度
         * @param lat 纬度
         * @param timeStamp1 时间戳
         */
        public void update(boolean valid, double lon, double lat, long timeStamp1) {
            // Same longitude-then-latitude order as the constructor.
            this.valid = valid;
            this.latitude = lat;
            this.longitude = lon;
            this.timestamp = timeStamp1;
        }
    }
    /**
     * The style is looked up by name at run time, and a window that is no longer valid is
     * tolerated. In that case the new dialog stays referenced but is not showing, so
     * isLoadingDialogShowing returns false.
     */
    public static synchronized void showLoadingDialog(Activity activity, String text,
                                                      DialogInterface.OnCancelListener cancelListener) {
        // Removing the old dialog first keeps a single instance; because dismissal goes through
        // cancel(), the old dialog's cancel listener runs at this point.
        dismissLoadingDialog();
        try {
            // getIdentifier returns 0 when the style does not exist, and that value is passed on
            // to the dialog as is.
            int styleId = activity.getResources().getIdentifier(
                    "androidhnext:style/Theme.Magic.Dialog.AppError", null, null);
            loadingDialog = new HwProgressDialog(activity, styleId);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(text);
            // The back key can cancel the dialog but a tap outside cannot, and a back-key cancel
            // reaches the caller through cancelListener.
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(cancelListener);
            loadingDialog.show();
            CspLog.i(TAG, "mLoadingDialog show");
        } catch (WindowManager.BadTokenException badTokenException) {
            CspLog.d(TAG, "showUpdateLocationLoading badTokenException");
        }
    }
    public static boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    private static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * A second call before the first task fires overwrites both keys. The first task then reports
     * the second URI and removes the keys, so the second task finds an empty URI and returns
     * without action.
     */
    public static void startOvertimeTask(Context context, Uri uri) {
        if (context == null || uri == null) {
            CspLog.d(TAG, "overTimeTask startOvertimeTask invalid params");
            return;
        }
        SharedPreferences share = LayoutUtils.getSharedPreferences(
                "satellite", Context.MODE_PRIVATE);
        if (share == null) {
            CspLog.d(TAG, "overTimeTask startOvertimeTask SharedPreferences is null");
            return;
        }
        // apply() writes asynchronously; the later reads go through the same SharedPreferences
        // object, so they see the new values at once.
        share.edit()
                .putString("key_operate_uri", uri.toString())
                .putLong("key_operate_time", System.currentTimeMillis()).apply();
        TimerTask overtimeTask = new TimerTask() {
            @Override
            public void run() {
                CspLog.i(TAG, "overTimeTask overtimeTask start");
                SharedPreferences share = LayoutUtils.getSharedPreferences(
                        "satellite", Context.MODE_PRIVATE);
                if (share == null) {
                    CspLog.d(TAG, "overTimeTask in overtimeTask SharedPreferences is null");
                    return;
                }
                // The task reads the URI stored at run time rather than the captured uri, so
                // removeOverTimeTask or a later start changes what it reports.
                String uriStr = share.getString("key_operate_uri", "");
                if (TextUtils.isEmpty(uriStr)) {
                    CspLog.i(TAG, "overTimeTask overtimeTask get empty uriStr");
                    return;
                }
                // 发送广播
                sendFailedBroadcast(uriStr);
                // 删除preference数据
                share.edit()
                        .remove("key_operate_uri")
                        .remove("key_operate_time")
                        .apply();
                CspLog.i(TAG, "overTimeTask overtimeTask execute success");
            }
        };
        // A single background Timer thread runs every task in order.
        if (overtimeTimer == null) {
            overtimeTimer = new Timer();
        }
        overtimeTimer.schedule(overtimeTask, 60 * 1000);
        CspLog.i(TAG, "overTimeTask start bd message overtime task");
    }
    /**
     * The dialog reference is cleared only when it is showing; cancel() also triggers the listener
     * given to showLoadingDialog.
     */
    public static synchronized void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
    public static int getSlotId() {
        return slotId;
    }
    public static void setSlotId(int slotId) {
        BeidouMessageManager.slotId = slotId;
    }
    public static MessageItem getUiCallback() {
        return uiCallback;
    }
    public static void setUiCallback(MessageItem messageItem) {
        uiCallback = messageItem;
    }
    /**
     * Writes only when the value differs, which avoids a needless secure-settings write and the
     * change notification that would follow.
     */
    public static void restoreLocationMode(Context context) {
        int currentMode = getLocationMode(context);
        if (currentMode != targetLocationMode) {
            setLocationMode(context, targetLocationMode);
        }
    }
    /**
     * Writing Settings.Secure needs the WRITE_SECURE_SETTINGS permission and throws
     * SecurityException without it.
     */
    public static void setLocationMode(Context context, int mode) {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }
    public static int getLocationMode(Context context) {
        int locationStatus = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE, defaultLocationMode);
        CspLog.i(TAG, "getLocationMode locationStatus:" + locationStatus);
        return locationStatus;
    }
    /**
     * Sending needs satellite mode off, a valid Beidou account on slot 0 or slot 1, and the
     * feature installed with its switch on; a failed check logs its reason and returns false.
     */
    public static boolean canSendBeidouMessage() {
        if (!SatelliteUtils.isSatelliteModeOff()) {
            CspLog.i(TAG, "bdsatellite current satellite mode is on, can not send beidou msg");
            return false;
        }
        Context context = MmsApp.getApplication().getApplicationContext();
        boolean isCard0Valid = SatelliteUtils.isBeidouAccountValid(context, 0);
        boolean isCard1Valid = SatelliteUtils.isBeidouAccountValid(context, 1);
        boolean isBeidouMessageEnabled = SatelliteUtils.isSatelliteApkInstalledAndBeidouSwitchOpen(context);
        if ((!isCard0Valid && !isCard1Valid) || !isBeidouMessageEnabled) {
            CspLog.i(TAG, "bdsatellite both card state invalid or BeidouMessage disabled");
            return false;
        }
        return true;
    }

    /**
     *
     * 检查北斗短报文是否支持图片和音频发送
     * @return boolean[] 图片、语音是否支持
     */
    public static boolean[] isSupportSendImageAndAudio() {
        // Reads the global "hn_support_beidou_msg_type" string, which must hold exactly two
        // comma-separated integers, and tests each with isAudioMsgType. "7,7" yields {true, true}
        // and "3,7" yields {false, true}. Null, "" (one field after split) or three fields yield
        // {false, false}, and a field that is not an integer, such as " 7", throws
        // NumberFormatException.
        String supportMsgType = getSupportedMsgType();
        if (supportMsgType == null) {
            return new boolean[] {false, false};
        }
        String[] msgTypeArray = supportMsgType.split(",");
        if (msgTypeArray.length != 2) {
            CspLog.d(TAG, "isSupportSendImageAndAudio msgTypeArray length invalid");
            return new boolean[] {false, false};
        }
        return new boolean[] {isAudioMsgType(Integer.parseInt(msgTypeArray[0])),
                isAudioMsgType(Integer.parseInt(msgTypeArray[1]))};
    }

    /**
     *
     * 判断发送短报文类型是否是音频类型
     * @param msgType  发送短报文类型
     * @return 是否是音频类型
     */
    public static boolean isAudioMsgType(int msgType) {
        // Only the value 7 counts.
        return msgType == 7;
    }
    /**
     * The failed-sent intent goes straight to TransactionManager.processIntent rather than out as
     * a broadcast. It carries result 1 and errorCode -200, and the message URI both as its data
     * and in the constructor.
     */
    private static void sendFailedBroadcast(String uriStr) {
        Context mContext = MmsApp.getApplication().getApplicationContext();
        Uri uri = Uri.parse(uriStr);
        Intent it = new Intent(
                "com.android.mms.transaction.BEIDOU_MESSAGE_SENT_ACTION", uri, mContext, SmsReceiver.class);
        it.putExtra("result", 1);
        it.putExtra("errorCode", -200);
        it.setData(uri);
        TransactionManager.getInstance(mContext).processIntent(it);
    }
    /**
     * This method and unregisterSendObserver clear the same shared field, so either one removes
     * whichever observer is currently registered.
     */
    public static void unregisterReceiveObserver() {
        if (contentObserver != null) {
            CspLog.i(TAG, "bdsatellite unRegisterReceiveSatelliteMessageObserver");
            MmsApp.getApplication().getApplicationContext().getContentResolver().
                    unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }
    public static void unregisterSendObserver() {
        if (contentObserver != null) {
            CspLog.i(TAG, "bdsatellite unRegisterSendSatelliteMessageObserver");
            MmsApp.getApplication().getApplicationContext().getContentResolver().
                    unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }
    /**
     * All three conditions must hold: the Beidou support bit, the owner user (id 0), and a
     * positive quota or an enabled Beidou setting.
     */
    public static boolean isNeedShowSearchView() {
        boolean isSupportBeidouMessage = isSupportBeidou();
        boolean isOwner = UserHandleEx.getUserId(android.os.Process.myUid()) == 0;
        CspLog.detail(TAG, "isNeedShowSearchView isSupport:" + isSupportBeidouMessage + ";isUserOwner:" + isOwner);
        Context context = MmsApp.getApplication().getApplicationContext();
        return isSupportBeidouMessage && isOwner && (beidouQuota > 0
                || SatelliteUtils.isBeidouMessageEnabled(context));
    }
    public static boolean isSupportBeidou() {
        Context context = MmsApp.getApplication().getApplicationContext();
        int supportType = SatelliteUtils.getSatelliteSupportType(context);
        // Tests bit value 2 only: a support type of 3 or 2 gives true, and 1 or 0 gives false.
        return (supportType & 2) == 2;
    }
    /**
     * A positive wait blocks the action and posts a toast showing the wait on the main looper, so
     * callers may be on any thread. STATE_ACTIVE picks the send wording and any other type picks
     * the receive wording. A wait of 30 shows the toast and returns false; 0 or less returns true
     * silently.
     */
    public static boolean isSendOrReceiveTimeValid(int type) {
        Context context = MmsApp.getApplication().getApplicationContext();
        int nextSendTime = SatelliteUtils.getMsgWaitTime(context, type);
        CspLog.i(TAG, "bdsatellite isSendOrReceiveTimeValid nextSendTime:" + nextSendTime);
        String sendWaitToast = context.getResources().getQuantityString(
                R.plurals.send_satellite_msg_wait_toast, nextSendTime, nextSendTime);
        String receiveWaitToast = context.getResources().getQuantityString(
                R.plurals.beidou_satellite_receive_interval, nextSendTime, nextSendTime);
        String showToast = type == SatelliteUtils.STATE_ACTIVE ? sendWaitToast : receiveWaitToast;
        if (nextSendTime > 0) {
            new Handler(Looper.getMainLooper()).post(() -> showToast(context, showToast));
        }
        return nextSendTime <= 0;
    }
    /**
     * Null and empty both count as not configured.
     */
    public static boolean isMsgTypeConfigured() {
        return !TextUtils.isEmpty(getSupportedMsgType());
    }
    @Nullable
    public static String getSupportedMsgType() {
        return Settings.Global.getString(MmsApp.getApplication().getContentResolver(),
                "hn_support_beidou_msg_type");
    }
    /**
     * Replaces any existing observer, send or receive, since both share one slot. When the setting
     * changes and Beidou satellite mode is on, the listener gets onSlotChanged with the captured
     * targetSlotId and the observer removes itself. Any other change posts notifyCompleted and
     * keeps the observer registered.
     */
    public static void registerSendObserver(int targetSlotId) {
        if (contentObserver != null) {
            unregisterSendObserver();
        }
        Context context = MmsApp.getApplication().getApplicationContext();
        // A main-looper handler makes onChange, and so the listener calls, run on the main thread.
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                boolean isAlreadySatelliteModeOn = SatelliteUtils.isBeidouSatelliteModeOn();
                CspLog.i(TAG, "bdsatellite registerSendSatelliteMessageObserver clip power onChange:"
                        + isAlreadySatelliteModeOn);
                if (isAlreadySatelliteModeOn) {
                    if (clipPowerListener != null) {
                        clipPowerListener.onSlotChanged(targetSlotId);
                    }
                    unregisterSendObserver();
                    return;
                }
                // Posting defers the completion until the current onChange has returned.
                new Handler(Looper.getMainLooper()).post(BeidouMessageManager::notifyCompleted);
            }
        };
        // notifyForDescendants is false, so only this exact setting URI triggers the observer.
        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("satellite_mode_enabled"),
                false, contentObserver);
        CspLog.i(TAG, "bdsatellite registerSendSatelliteMessageObserver for clip power");
    }
    /**
     * One-shot like the send observer. When Beidou satellite mode turns on, it requests reception
     * on the current slotId with a PendingIntent that targets SmsReceiver, then unregisters
     * itself.
     */
    public static void registerReceiveObserver() {
        if (contentObserver != null) {
            unregisterReceiveObserver();
        }
        Context mContext = MmsApp.getApplication().getApplicationContext();
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                boolean isAlreadySatelliteModeOn = SatelliteUtils.isBeidouSatelliteModeOn();
                CspLog.i(TAG, "bdsatellite registerReceiveSatelliteMessageObserver clip power onChange:"
                        + isAlreadySatelliteModeOn);
                if (isAlreadySatelliteModeOn) {
                    Intent intent = new Intent(mContext, SmsReceiver.class);
                    intent.setAction("com.android.mms.transaction.BEIDOU_MESSAGE_RECEIVE_ACTION");
                    intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                    // Request code 1 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across
                    // requests and refreshes its extras, and FLAG_MUTABLE lets the system fill in
                    // the result.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    // Uses the static slotId as it stands now, so setSlotId must run before
                    // satellite mode changes.
                    CspLog.i(TAG, "request slot id:" + slotId);
                    SatelliteUtils.requestReceiveBeidouMessage(mContext, slotId, pendingIntent);

                    unregisterReceiveObserver();
                    return;
                }
                new Handler(Looper.getMainLooper()).post(BeidouMessageManager::notifyCompleted);
            }
        };
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("satellite_mode_enabled"), false, contentObserver);
    }

    /**
     * 短报文发送完成最后逻辑的设置监听
     * @param listener 下层监听
     */
    public static void setOnBeidouClipPowerOn(SatelliteMessageListener listener) {
        // A null listener makes every notify method and the send observer's slot callback do
        // nothing.
        clipPowerListener = listener;
    }

    /**
     * The compose screen is gone: the send observer it registered, its loading dialog and the
     * message it kept for a resend are dropped. A pending overtime task still reports failure.
     */
    public static void release() {
        // The send and receive observers share one slot, so this also removes a registered receive
        // observer.
        unregisterSendObserver();
        dismissLoadingDialog();
        uiCallback = null;
    }

    /**
     * Receiving needs what sending needs (satellite mode off, a valid Beidou account on slot 0 or
     * slot 1, the feature installed with its switch on), and the link's receive interval to have
     * passed; otherwise a toast tells the wait.
     */
    public static boolean canReceive(Context context) {
        if (context == null) {
            CspLog.e(TAG, "bdsatellite canReceive context is null");
            return false;
        }
        if (!SatelliteUtils.isSatelliteModeOff()) {
            CspLog.i(TAG, "bdsatellite current satellite mode is on, can not receive beidou msg");
            return false;
        }
        boolean isCard0Valid = SatelliteUtils.isBeidouAccountValid(context, 0);
        boolean isCard1Valid = SatelliteUtils.isBeidouAccountValid(context, 1);
        if ((!isCard0Valid && !isCard1Valid)
                || !SatelliteUtils.isSatelliteApkInstalledAndBeidouSwitchOpen(context)) {
            CspLog.i(TAG, "bdsatellite both card state invalid or BeidouMessage disabled");
            return false;
        }
        // STATE_INACTIVE selects the receive-interval wording for the wait toast.
        return isSendOrReceiveTimeValid(SatelliteUtils.STATE_INACTIVE);
    }

    /**
     * 取消北斗超时任务
     *
     */
    public static void removeOverTimeTask() {
        // Removing the URI alone is enough, because every pending or later check returns early on
        // an empty URI. Cancelling the Timer discards every scheduled task, and startOvertimeTask
        // creates a fresh one. When the preferences are null, the method returns before the timer
        // is touched.
        SharedPreferences share = LayoutUtils.getSharedPreferences(
                "satellite", Context.MODE_PRIVATE);
        if (share == null) {
            CspLog.d(TAG, "overTimeTask removeOverTimeTask SharedPreferences is null");
            return;
        }
        share.edit()
                .remove("key_operate_uri").apply();
        // The local copy keeps the cancel on one Timer even if another thread replaces the field
        // meanwhile.
        Timer timer = overtimeTimer;
        if (timer != null) {
            timer.cancel();
            overtimeTimer = null;
        }
        CspLog.i(TAG, "overTimeTask remove overtime task");
    }

    /**
     * 将未完成的北斗短报文置为发送失败，未到超时时间时重新计时
     *
     */
    public static void setInvalidMessageFailed() {
        CspLog.i(TAG, "overTimeTask setInvalidMessageFailed");
        SharedPreferences share = LayoutUtils.getSharedPreferences(
                "satellite", Context.MODE_PRIVATE);
        if (share == null) {
            CspLog.d(TAG, "overTimeTask setInvalidMessageFailed SharedPreferences is null");
            return;
        }
        String uriStr = share.getString("key_operate_uri", "");
        if (TextUtils.isEmpty(uriStr)) {
            CspLog.i(TAG, "overTimeTask setInvalidMessageFailed get empty uriStr");
            return;
        }
        long currentTime = System.currentTimeMillis();
        // A missing time defaults to now, which makes passTime 0 and fails the message at once.
        long operTime = share.getLong("key_operate_time", currentTime);
        long passTime = currentTime - operTime;
        // A non-positive value (clock moved back, or no stored time) or 60000 ms or more fails the
        // message now; anything in between re-arms the timer.
        if (passTime <= 0 || passTime >= OVERTIME) {
            sendFailedBroadcast(uriStr);
            share.edit()
                    .remove("key_operate_uri")
                    .remove("key_operate_time")
                    .apply();
            CspLog.i(TAG, "overTimeTask setInvalidMessageFailed ok");
        } else {
            // Like the task in startOvertimeTask, it reads the stored URI when it fires, so
            // removeOverTimeTask in the meantime turns it into a no-op.
            TimerTask overtimeTask = new TimerTask() {
                @Override
                public void run() {
                    CspLog.i(TAG, "overTimeTask overtimeTask reschedule start");
                    SharedPreferences share = LayoutUtils.getSharedPreferences(
                            "satellite", Context.MODE_PRIVATE);
                    if (share == null) {
                        CspLog.d(TAG, "overTimeTask setInvalidMessageFailed in overtimeTask SharedPreferences is null");
                        return;
                    }
                    String uriStr = share.getString("key_operate_uri", "");
                    if (TextUtils.isEmpty(uriStr)) {
                        CspLog.i(TAG, "overTimeTask overtimeTask get empty uriStr");
                        return;
                    }
                    // 发送广播
                    sendFailedBroadcast(uriStr);
                    // 删除preference数据
                    share.edit()
                            .remove("key_operate_uri")
                            .remove("key_operate_time")
                            .apply();
                    CspLog.i(TAG, "overTimeTask overtimeTask reschedule execute success");
                }
            };
            if (overtimeTimer == null) {
                overtimeTimer = new Timer();
            }
            // 剩余的超时时间
            long remainTime = OVERTIME - passTime;
            // For a send stored 20000 ms ago, the task fires after the remaining 40000 ms;
            // remainTime always lies between 1 and 59999.
            overtimeTimer.schedule(overtimeTask, remainTime);
            CspLog.i(TAG, "overTimeTask setInvalidMessageFailed time not reach, reschedule:"
                    + remainTime);
        }
    }

    /**
     * A single observer slot shared by the send and receive flows.
     */
    private static ContentObserver contentObserver;

    /**
     * 通知进度
     *
     * @param seq,        已发包序
     * @param totalCount, 总包数
     */
    public static void notifyProgress(int seq, int totalCount) {
        // Forwards the packet sequence and total to the listener unchanged; does nothing when no
        // listener is set.
        if (clipPowerListener != null) {
            clipPowerListener.onProgress(seq, totalCount);
        }
    }

    /**
     * 短报文状态发生变化
     *
     * @param taskState, 短报文任务状态，成功和失败。
     * @param reason,    失败的原因
     */
    public static void notifyStateChanged(int taskState, int reason) {
        // Passes the reason into onStateChanged's second parameter.
        if (clipPowerListener != null) {
            clipPowerListener.onStateChanged(taskState, reason);
        }
    }

    /**
     * 通知完成事件
     *
     */
    public static void notifyCompleted() {
        // Called directly, or posted to the main looper by both observers when satellite mode
        // changes without turning Beidou mode on.
        if (clipPowerListener != null) {
            clipPowerListener.onCompleted();
        }
    }
}
