/*
 * Decides when to turn on the platform's SMS anti-sniffing protection for a SIM slot, and sends
 * the open, close and capability requests through SmsManagerEx. handleSmsAntiSniffing runs a chain
 * of gates on each incoming message, then applies a per-slot timing rule whose state is kept in
 * the default SharedPreferences. A match clears that record, sends an open request and schedules a
 * timer through SmsAntiSniffingReceiver. Every public entry point depends on the static
 * isFeatureAvailable flag. Once the platform call throws NoSuchMethodError or SecurityException,
 * the flag goes false and isSupported stays false from then on.
 */
package sms.antisniffing;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.UserManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.android.telephony.SmsManagerEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.SafeNumberParser;
import com.hihonor.mms.util.SmsProtectManager;
import com.hihonor.mms.util.antisniffing.SmsAntiSniffingReceiver;

import java.util.Calendar;
import java.util.Random;

import javax.annotation.Nonnull;

public class SmsAntiSniffingManager {
    private static final String TAG = "SmsAntiSniffing";

    /**
     * These are the per-slot preference keys. Slot 0 uses the first, and every other slot id uses
     * the second (see getSlotKey).
     */
    private static final String SHARED_PREFERENCE_TIME_1 = "anti_sniffing_slot_1";
    private static final String SHARED_PREFERENCE_TIME_2 = "anti_sniffing_slot_2";
    /**
     * This stored value means no receive time is recorded, and clearRecordTime writes it back
     * after a match or a reset.
     */
    private static final String SHARED_PREFERENCE_DEFAULT_VALUE = "0";
    /**
     * 3 minutes is 180,000 ms and 1 minute is 60,000 ms; the timing rules compare receive gaps
     * against these windows.
     */
    private static final long MAX_INTERVAL = 3 * 60 * 1000;
    private static final long MAX_INTERVAL_2 = 1 * 60 * 1000;

    private static final int MILLISECONDS_PER_HOUR = 3600000;
    private static final int MILLISECONDS_PER_HALF_HOUR = 1800000;
    private static final int HOUR_5 = 5;

    private static final String REGION_PROPERTY = "ro.product.locale.region";
    private static final String REGION_CHINA = "CN";
    /**
     * Read once when the class is initialised, so a region set later in the process is not seen.
     */
    private static final boolean isChinaRegion = REGION_CHINA.equalsIgnoreCase(SystemPropertiesEx
            .get(REGION_PROPERTY, ""));

    private static final String CHINA_MCC_PREFIX = "460";

    /**
     * Starts true. processAntiAttack sets it false on failure, and nothing in this class sets it
     * back.
     */
    private static boolean isFeatureAvailable = true;

    private static String formatTimePair(long time1, long time2) {
        return String.valueOf(time1) + "-" + String.valueOf(time2);
    }

    // The stored value holds one receive time or a "time1-time2" pair.
    private static boolean checkAndRecordReceiveTime(@Nonnull SharedPreferences prefs,
            String oldValue, long currentTime, String key) {
        // A missing record ("0") only starts tracking: the current time is stored and false is
        // returned, so a single message never opens protection.
        if (SHARED_PREFERENCE_DEFAULT_VALUE.equals(oldValue)) {
            CspLog.i(TAG, "checkAndRecordSmsReceiveTime do not have record, record this time.");
            recordTimeValue(prefs, key, String.valueOf(currentTime));
            return false;
        }
        // One piece goes to the single-time rule and two pieces go to the pair rule. Any other
        // count resets the record to the current time.
        String[] timelist = oldValue.split("-");
        int length = timelist.length;
        if (length <= 0 || length > 2) {
            CspLog.i(TAG, "checkAndRecordSmsReceiveTime has wrong time array record,"
                    + " record this time.");
            recordTimeValue(prefs, key, String.valueOf(currentTime));
            return false;
        }
        if (length == 1) {
            return isMatchedTimeRule(prefs, key, timelist, currentTime);
        } else {
            return isMatchedTimeRule2(prefs, key, timelist, currentTime);
        }
    }

    /**
     * Sends a capability query as action 0, whose answer AntiSniffingHandler.handleCapResponse
     * only logs.
     */
    public static void checkSmsAntiSniffingCap(int slotId) {
        if (!isSupported()) {
            CspLog.d(TAG, "checkSmsAntiSniffingCap call handle but no F interface.");
            return;
        }
        processAntiAttack(0, 0, slotId, AntiSniffingHandler.createRequest(0, slotId));
    }

    public static void closeSmsAntiSniffing(int slotId, String closeType) {
        if (!isSupported()) {
            CspLog.d(TAG, "closeSmsAntiSniffing call handle but no F interface.");
            return;
        }
        // Builds close event 2621 with the current time and the caller's closeType. The reply
        // handler reports it after a successful close.
        AntiSniffingEvent event =
                new AntiSniffingEvent().setEventId(2621)
                        .setCtm(System.currentTimeMillis()).setOtc(closeType).setSlotId(slotId);
        processAntiAttack(2, -1, slotId, AntiSniffingHandler.createEventRequest(2, slotId, event));
    }

    public static void closeAllSmsAntiSniffing(String closeType) {
        CspLog.infoFormat(TAG, "closeSmsAntiSniffing close sms by closeType: %{public}s.", closeType);
        // Closes slot 0, then slot 1. Each call checks isSupported again, so if slot 0's platform
        // call fails, slot 1 is skipped.
        closeSmsAntiSniffing(0, closeType);
        closeSmsAntiSniffing(1, closeType);
    }

    // Random delay of one to one and a half hours, capped at 5 o'clock of the same day.
    private static long computeDelayedTime(long delayTime) {
        // nextInt yields 0 to 1,799,999, so randomDelay lies between 3,600,000 and 5,399,999 ms.
        // At 4:30 the offset is 1,800,000, which is below any randomDelay, so the result is
        // exactly 5:00. At 2:00 the offset is 10,800,000, so the random delay is used and the
        // result falls between 3:00 and 3:30.
        long randomDelay = new Random().nextInt(MILLISECONDS_PER_HALF_HOUR) + MILLISECONDS_PER_HOUR;
        int triggerHour = HOUR_5;
        Calendar calendar = LayoutUtils.getCalendar();
        calendar.setTimeInMillis(delayTime);
        calendar.set(Calendar.HOUR_OF_DAY, triggerHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long fiveOClockTime = calendar.getTimeInMillis();
        long offsetTime = fiveOClockTime - delayTime;
        long result = 0L;
        // From 5:00 on, the offset is zero or negative, the delay stays 0 and the returned time
        // equals delayTime.
        if (offsetTime > 0L) {
            if (randomDelay > offsetTime) {
                result = offsetTime;
            } else {
                result = randomDelay;
            }
        }
        CspLog.infoFormat(TAG, "getTimerDelay offsetTime: %{public}s, randomTime: %{public}s,"
                + " actualDelayTime: %{public}s", offsetTime, randomDelay, result);
        return delayTime + result;
    }

    /**
     * The gates return early in this order: non-empty message, feature supported and user
     * unlocked, hour 0 to 4, keyguard locked, operator code starting with 460 on the message's
     * slot, a 2G network type, and then either the app in the foreground or a verification SMS.
     * Only after all of them is the timing rule consulted.
     */
    public static void handleSmsAntiSniffing(SmsMessage[] message, boolean isAppInForeground) {
        if (message == null || message.length <= 0) {
            CspLog.d(TAG, "handleSmsAntiSniffing sms message is empty.");
            return;
        }
        if (!isSupported() || isUserLocked()) {
            CspLog.infoFormat(TAG, "handleSmsAntiSniffing not support or device locked. F exist: %{public}s",
                    isFeatureAvailable);
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (!isAttackTime(currentTime)) {
            return;
        }
        if (!isScreenLocked()) {
            return;
        }
        // The slot is taken from the first message part only.
        int currentSlotId = LayoutUtils.getSlotId(message[0]);
        CspLog.infoFormat(TAG, "handleSmsAntiSniffing current slot id: %{public}s", currentSlotId);
        if (!isChinaMcc(currentSlotId)) {
            return;
        }
        if (!isAttackNetworkType(currentSlotId)) {
            return;
        }
        // When the app is in the foreground, the verification-SMS check is skipped and any message
        // passes this gate.
        if ((!isAppInForeground && !isVerificationSms(message))) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                MmsApp.getApplication().getApplicationContext());
        if (prefs == null) {
            CspLog.i(TAG, "handleSmsAntiSniffing but sp is null.");
            return;
        }
        String key = getSlotKey(currentSlotId);
        // oldValue is read before checkAndRecordReceiveTime may overwrite or clear it, and
        // openSmsAntiSniffing sends this earlier value as rtm.
        String oldValue = prefs.getString(key, SHARED_PREFERENCE_DEFAULT_VALUE);
        boolean needOpen = checkAndRecordReceiveTime(prefs, oldValue, currentTime, key);
        if (!needOpen) {
            CspLog.i(TAG, "handleSmsAntiSniffing is attack message,"
                    + " but not matched time rules, record time.");
            return;
        }
        CspLog.i(TAG,
                "handleSmsAntiSniffing is attack message, and matched time rules, "
                        + "open anti-sniffing.");
        openSmsAntiSniffing(currentSlotId, oldValue, currentTime);
    }

    private static boolean isScreenLocked() {
        Context appCtx = MmsApp.getApplication().getApplicationContext();
        KeyguardManager manager = appCtx.getSystemService(KeyguardManager.class);
        // Without a KeyguardManager the screen counts as unlocked, which ends
        // handleSmsAntiSniffing early.
        if (manager == null) {
            return false;
        }
        boolean isLocked = manager.isKeyguardLocked();
        CspLog.infoFormat(TAG, "isAntiSniffingAttackScreenStatus isKeyguardLocked: %{public}s", isLocked);
        return isLocked;
    }

    // Attacks are only considered between 0 and 5 o'clock.
    private static boolean isAttackTime(long currentTime) {
        int triggerHour = HOUR_5;
        Calendar calendar = LayoutUtils.getCalendar();
        calendar.setTimeInMillis(currentTime);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        CspLog.infoFormat(TAG, "isAntiSniffingAttackTime hourOfDay: %{public}s, currentTime: %{public}s",
                currentHour, currentTime);
        // Hours 0 through 4 qualify, so 5:00 itself already fails.
        return currentHour >= 0 && currentHour < triggerHour;
    }

    private static boolean isChinaMcc(int currentSlotId) {
        String simMcc = MSimTelephonyManager.getDefault().getNetworkOperator(currentSlotId);
        // A null operator string, or one without the 460 prefix, fails.
        boolean isChinaNetworkOperator = simMcc != null && simMcc.startsWith(CHINA_MCC_PREFIX);
        CspLog.infoFormat(TAG, "isAntiSniffingChinaMcc isChinaMcc: %{public}s", isChinaNetworkOperator);
        return isChinaNetworkOperator;
    }

    private static boolean isAttackNetworkType(int currentSlotId) {
        int currentNetworkType = LayoutUtils.getNetworkType(currentSlotId);
        CspLog.infoFormat(TAG, "isAntiSniffingNetworkType currentNetworkType: %{public}s",
                currentNetworkType);
        // Only the GSM, GPRS and EDGE network types count.
        boolean condition = currentNetworkType == TelephonyManager.NETWORK_TYPE_GSM
                || currentNetworkType == TelephonyManager.NETWORK_TYPE_GPRS
                || currentNetworkType == TelephonyManager.NETWORK_TYPE_EDGE;
        return condition;
    }

    private static boolean isVerificationSms(SmsMessage[] message) {
        boolean isVerifiCationSms = SmsProtectManager.getInstance().isVerificationSms(message);
        CspLog.infoFormat(TAG, "isAntiSniffingVerificationSms isVerificationSms:%{public}s",
                isVerifiCationSms);
        return isVerifiCationSms;
    }

    private static boolean isUserLocked() {
        Context appCtx = MmsApp.getApplication().getApplicationContext();
        UserManager manager = appCtx.getSystemService(UserManager.class);
        // Returns true only when a UserManager exists and reports the user as not yet unlocked. A
        // missing manager is treated as unlocked.
        return manager != null && (manager.isUserUnlocked() == false);
    }

    /**
     * With one stored time t1, let the gap be d = currentTime - t1. If d is below 0 or over
     * 180,000, tracking restarts. If 60,000 < d <= 180,000, the record is cleared and true is
     * returned. If 0 <= d <= 60,000, the pair "t1-currentTime" is stored. For example, messages at
     * 0:00:00 and 0:02:00 give d = 120,000 and open protection.
     */
    private static boolean isMatchedTimeRule(@Nonnull SharedPreferences prefs, String key,
            @Nonnull String[] timelist, long currentTime) {
        if (timelist.length != 1) {
            CspLog.d(TAG, "isMatchedTimeRule but length is not 1, do nothing.");
            return false;
        }
        // An unparsable piece becomes 0, which makes the gap far larger than 180,000, so tracking
        // restarts.
        long time1 = SafeNumberParser.safeParseLong(timelist[0], 0, TAG, "isMatchedTimeRule");
        long difference = currentTime - time1;
        if (difference > MAX_INTERVAL || difference < 0L) {
            CspLog.i(TAG, "isMatchedTimeRule message time1 > 3 or < 0, record this time.");
            recordTimeValue(prefs, key, String.valueOf(currentTime));
            return false;
        }
        if (difference > MAX_INTERVAL_2 && difference <= MAX_INTERVAL) {
            CspLog.i(TAG, "isMatchedTimeRule message 1 < time1 < 3, matched time rules.");
            clearRecordTime(prefs, key);
            return true;
        }
        CspLog.i(TAG, "isMatchedTimeRule message 0 <= time1 <= 1, record two time.");
        String value = formatTimePair(time1, currentTime);
        recordTimeValue(prefs, key, value);
        return false;
    }

    /**
     * With a stored pair (t1, t2), a message within 180,000 ms of t2 and not before t1 clears the
     * record and returns true; otherwise tracking restarts at currentTime. For example, the pair
     * 0:00:00-0:00:30 followed by a message at 0:02:00 gives difference2 = 90,000, so protection
     * opens.
     */
    private static boolean isMatchedTimeRule2(@Nonnull SharedPreferences prefs, String key,
            @Nonnull String[] timelist, long currentTime) {
        if (timelist.length != 2) {
            CspLog.d(TAG, "isMatchedTimeRule2 but length is not 2, do nothing.");
            return false;
        }
        long time1 = SafeNumberParser.safeParseLong(timelist[0], 0, TAG, "isMatchedTimeRule2 0");
        long time2 = SafeNumberParser.safeParseLong(timelist[1], 0, TAG, "isMatchedTimeRule2 1");
        long difference2 = currentTime - time2;
        long difference1 = currentTime - time1;
        if (difference2 <= MAX_INTERVAL && difference1 >= 0L) {
            CspLog.i(TAG, "isMatchedTimeRule2 message time2 <= 3, matched time rules.");
            clearRecordTime(prefs, key);
            return true;
        }
        CspLog.i(TAG, "isMatchedTimeRule2 message time2 > 3 or time1 < 0, record this time.");
        recordTimeValue(prefs, key, String.valueOf(currentTime));
        return false;
    }

    /**
     * Applies the same support, user-unlock and 0-to-4-hour gates as handleSmsAntiSniffing, so
     * records are only cleared inside the window in which they are built.
     */
    public static boolean canResetRecordTime() {
        if (!isSupported() || isUserLocked()) {
            CspLog.infoFormat(TAG, "resetRecordTimeWhenUserPresent not support or device locked. F: %{"
                    + "public}s", isFeatureAvailable);
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if (!isAttackTime(currentTime)) {
            CspLog.i(TAG, "resetRecordTimeWhenUserPresent but not in time ");
            return false;
        }
        return true;
    }

    public static boolean isSupported() {
        // Both the region read at class initialisation and the runtime availability flag must
        // hold.
        return isChinaRegion && isFeatureAvailable;
    }

    private static void openSmsAntiSniffing(int currentSlotId, String oldValue, long currentTime) {
        // Builds open event 2620 with the previous record as rtm. The slot's timer is then
        // scheduled for computeDelayedTime(currentTime).
        AntiSniffingEvent event =
                new AntiSniffingEvent().setEventId(2620)
                        .setRtm(oldValue).setSlotId(currentSlotId).setCtm(currentTime);
        processAntiAttack(1, -1, currentSlotId, AntiSniffingHandler.createEventRequest(1,
                currentSlotId, event));
        // This is checked after the request because processAntiAttack clears the flag when the
        // platform call fails. Without this check, a timer would start after the teardown has
        // cancelled all timers.
        if (!isFeatureAvailable) {
            return;
        }
        SmsAntiSniffingReceiver.startAntiSniffing(currentSlotId, computeDelayedTime(currentTime));
    }

    /**
     * Only these two errors are caught, and any other throwable propagates to the caller.
     */
    private static void processAntiAttack(int action, int option, int slotId, Message message) {
        try {
            SmsManagerEx.processSmsAntiAttack(action, option, slotId, message);
        } catch (NoSuchMethodError |
                 SecurityException error) {
            CspLog.d(TAG, "processSmsAntiAttack no such method in F, or has no permission .");
            AntiSniffingHandler.release();
            SmsAntiSniffingReceiver.cancelAllTimers();
            isFeatureAvailable = false;
        }
    }

    private static void recordTimeValue(@Nonnull SharedPreferences prefs, String key,
            String value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            CspLog.i(TAG, "recordAntiSniffingTimeValue but editor is null, do nothing.");
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next read in this process already sees the value.
        editor.putString(key, value).apply();
    }

    private static void clearRecordTime(@Nonnull SharedPreferences prefs, String key) {
        recordTimeValue(prefs, key, SHARED_PREFERENCE_DEFAULT_VALUE);
    }

    public static void resetRecordTimeWhenUserPresent() {
        // Clears both slots' records, but only when canResetRecordTime allows it.
        if (!canResetRecordTime()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MmsApp
                .getApplication().getApplicationContext());
        if (prefs == null) {
            CspLog.i(TAG, "resetRecordTimeWhenUserPresent but sp is null.");
            return;
        }
        clearRecordTime(prefs, SHARED_PREFERENCE_TIME_1);
        clearRecordTime(prefs, SHARED_PREFERENCE_TIME_2);
    }

    private static String getSlotKey(int slotId) {
        // Any slot other than 0, invalid ids included, shares the second key.
        return (slotId == 0) ? SHARED_PREFERENCE_TIME_1 : SHARED_PREFERENCE_TIME_2;
    }
}
