package com.hihonor.mms.util;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.WindowConfiguration;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BlockedNumberContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.mms.MmsConfig;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message helpers of the screens: the window and screen shape (split view, folding screens,
 * multi-window), where addresses and times stand in a message body, numbers as the database holds
 * them, blocked messages, and small text helpers.
 */
public class HwMessageUtils {
    private static final String TAG = "HwMessageUtils";

    /** Window modes of getActivityWindowMode. */
    public static final int WINDOW_MODE_NORMAL = 0;
    public static final int WINDOW_MODE_LS = 100;
    public static final int WINDOW_MODE_LS_WORKSPACE = 101;
    public static final int WINDOW_MODE_LS_EXPAND = 102;

    private static final int WIDE_SCREEN_DP = 600;
    private static final String RECENT_CONTACTS_KEY = "recent_contacts";
    private static final int MAX_RECENT_CONTACTS = 20;
    private static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");

    /** Clock times (9:30, 21:05) and dates (2024-05-01, 1/5/2024, 1.5.2024). */
    private static final Pattern TIME_PATTERN = Pattern.compile(
            "\\b(?:[01]?\\d|2[0-3])[:：][0-5]\\d\\b|\\b\\d{4}[-/.]\\d{1,2}[-/.]\\d{1,2}\\b|\\b\\d{1,2}[-/.]\\d{1,2}[-/.]\\d{2,4}\\b");
    /** A house number and a street: "12 Main Street", "7 Rue de la Paix". */
    private static final Pattern ADDRESS_PATTERN = Pattern.compile(
            "\\b\\d{1,5}\\s+(?:[A-Z][\\w'-]*\\s+){0,3}(?:Street|St|Road|Rd|Avenue|Ave|Boulevard|Blvd|Lane|Ln|Drive|Dr|Way|Square|Sq|Place|Pl)\\b\\.?"
            + "|\\b\\d{1,5}\\s+(?:Rue|Via|Calle|Avenida)\\s+(?:[\\w'-]+\\s?){1,4}");

    private HwMessageUtils() {
    }

    private static Context app() {
        return ActivityThread.currentApplication();
    }

    // ------------------------------------------------------------------ screen and window

    /** The conversation list and a conversation stand side by side (a wide screen in landscape). */
    public static boolean isSplitOn() {
        Context context = app();
        return context != null && LayoutUtils.isSplitMode(context);
    }

    /** A folding device, unfolded. */
    public static boolean isFullFoldScreen() {
        return MmsConfig.isFoldable() && HwFoldScreenManagerEx.getDisplayMode() == HwFoldScreenManagerEx.DISPLAY_MODE_FULL;
    }

    public static boolean isFullFoldScreenOrDeviceForPad() {
        return isFullFoldScreen() || MmsConfig.isTablet();
    }

    /** Unfolded, and the activity fills the screen. */
    public static boolean isExactFullFoldScreen(Activity activity) {
        return isFullFoldScreen() && activity != null && !activity.isInMultiWindowMode();
    }

    private static int getWindowingMode(Activity activity) {
        return activity.getResources().getConfiguration().windowConfiguration.getWindowingMode();
    }

    /** The activity runs in a floating (free-form) window. */
    public static boolean isInMultiWindowFloatingMode(Activity activity) {
        return activity != null && getWindowingMode(activity) == WindowConfiguration.WINDOWING_MODE_FREEFORM;
    }

    /** The activity runs in the lower or right part of a split screen. */
    public static boolean isInMultiWindowSecondaryMode(Activity activity) {
        if (activity == null || getWindowingMode(activity) != WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW) {
            return false;
        }
        android.graphics.Rect bounds = activity.getResources().getConfiguration().windowConfiguration.getBounds();
        return bounds.top > 0 || bounds.left > 0;
    }

    /**
     * The activity's window: WINDOW_MODE_LS (landscape split), WINDOW_MODE_LS_EXPAND (a wide landscape
     * window), WINDOW_MODE_LS_WORKSPACE (a landscape window in free form) or WINDOW_MODE_NORMAL.
     */
    public static int getActivityWindowMode(Activity activity) {
        if (activity == null) {
            return WINDOW_MODE_NORMAL;
        }
        Configuration config = activity.getResources().getConfiguration();
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return WINDOW_MODE_NORMAL;
        }
        if (isInMultiWindowFloatingMode(activity)) {
            return WINDOW_MODE_LS_WORKSPACE;
        }
        if (activity.isInMultiWindowMode()) {
            return WINDOW_MODE_LS;
        }
        return config.screenWidthDp >= WIDE_SCREEN_DP ? WINDOW_MODE_LS_EXPAND : WINDOW_MODE_NORMAL;
    }

    /** The screen shows a desktop (a connected monitor). */
    public static boolean isPCMode() {
        Context context = app();
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_DESK;
    }

    /** The height of the action bar standing above the split list. */
    public static int getSplitActionBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
        try {
            return array.getDimensionPixelSize(0, 0);
        } finally {
            array.recycle();
        }
    }

    // ------------------------------------------------------------------ message text

    /** Keeps a title left to right inside right-to-left text. */
    public static String getLTRString(String text) {
        if (text == null) {
            return null;
        }
        return "\u202A" + text + "\u202C";
    }

    /** The text with the characters that mean something in a regular expression escaped. */
    public static String formatRegexString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            if ("\\^$.|?*+()[]{}".indexOf(ch) >= 0) {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    private static int[] findPositions(Pattern pattern, String body) {
        if (TextUtils.isEmpty(body)) {
            return new int[0];
        }
        List<Integer> positions = new ArrayList<>();
        Matcher matcher = pattern.matcher(body);
        while (matcher.find()) {
            positions.add(matcher.start());
            positions.add(matcher.end());
        }
        int[] result = new int[positions.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = positions.get(i);
        }
        return result;
    }

    private static String joinPositions(int[] positions) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < positions.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(positions[i]);
        }
        return sb.toString();
    }

    /** Where street addresses stand in the body: start and end of each, one after the other. */
    public static int[] getAddrFromTMRManager(String body) {
        return findPositions(ADDRESS_PATTERN, body);
    }

    /** Where times and dates stand in the body: start and end of each, one after the other. */
    public static int[] getTimePosition(String body) {
        return findPositions(TIME_PATTERN, body);
    }

    /** The address positions as the sms table keeps them ("addr_pos": "3,17,40,52"). */
    public static String getAddressPos(String body) {
        return joinPositions(getAddrFromTMRManager(body));
    }

    /** The time positions as the sms table keeps them ("time_pos"). */
    public static String getTimePosString(String body) {
        return joinPositions(getTimePosition(body));
    }

    /** Messages are listed by the time they were sent rather than received. */
    public static boolean isMessagesOrderWithDateSent() {
        return MmsConfig.isUseSentDate();
    }

    /**
     * An incoming MMS shows when it was sent when that is known and lies a minute or more before it
     * arrived (a message held back by the network).
     */
    public static boolean displayMmsSentTime(long date, long sentDate, int subId) {
        return sentDate > 1L && date - sentDate >= DateUtils.MINUTE_IN_MILLIS;
    }

    public static long safeParseId(Uri uri) {
        if (uri == null) {
            return -1L;
        }
        try {
            return ContentUris.parseId(uri);
        } catch (NumberFormatException | UnsupportedOperationException e) {
            CspLog.w(TAG, "safeParseId not an id uri");
            return -1L;
        }
    }

    // ------------------------------------------------------------------ numbers and contacts

    /**
     * The number as the database already holds it (the same number written another way), or the
     * number itself.
     */
    public static String replaceNumberFromDatabase(String number, Context context) {
        if (TextUtils.isEmpty(number) || context == null) {
            return number;
        }
        try (Cursor cursor = context.getContentResolver().query(CANONICAL_ADDRESSES_URI,
                new String[] {"address"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String stored = cursor.getString(0);
                if (stored != null && PhoneNumberUtils.compare(stored, number)) {
                    return stored;
                }
            }
        } catch (RuntimeException e) {
            CspLog.w(TAG, "replaceNumberFromDatabase query failed");
        }
        return number;
    }

    /** Puts the numbers first in the recent contacts, most recent first. */
    public static void updateRecentContactsToDB(Context context, ArrayList<String> numbers) {
        if (context == null || numbers == null || numbers.isEmpty()) {
            return;
        }
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        List<String> recent = new ArrayList<>(numbers);
        for (String old : prefs.getString(RECENT_CONTACTS_KEY, "").split(",")) {
            if (!old.isEmpty() && !recent.contains(old) && recent.size() < MAX_RECENT_CONTACTS) {
                recent.add(old);
            }
        }
        prefs.edit().putString(RECENT_CONTACTS_KEY, TextUtils.join(",", recent)).apply();
    }

    // ------------------------------------------------------------------ blocked messages

    /** The device can block numbers for this user. */
    public static boolean checkHarassmentService() {
        Context context = app();
        try {
            return context != null && BlockedNumberContract.canCurrentUserBlockNumbers(context);
        } catch (RuntimeException e) {
            CspLog.w(TAG, "checkHarassmentService failed");
            return false;
        }
    }

    /** Unread messages in the inbox from blocked numbers. */
    public static int getUnreadHarassmentSmsCount(Context context) {
        if (context == null) {
            return 0;
        }
        int count = 0;
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[] {Telephony.Sms.ADDRESS}, Telephony.Sms.READ + " = 0", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String address = cursor.getString(0);
                if (address != null && BlockedNumberContract.isBlocked(context, address)) {
                    count++;
                }
            }
        } catch (RuntimeException e) {
            CspLog.w(TAG, "getUnreadHarassmentSmsCount failed");
        }
        return count;
    }

    public static void openBlockedMessageList(Context context) {
        if (context == null) {
            return;
        }
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        Intent intent = telecom == null ? null : telecom.createManageBlockedNumbersIntent();
        ActivityLauncher.startActivitySafely(context, intent);
    }

    // ------------------------------------------------------------------ notifications

    /** The message ringtone of the SIM slot. */
    public static String getRingtoneString(Context context, int slot) {
        return LayoutUtils.getRingtoneForSlot(context, slot);
    }

    /**
     * 1 when the system's default notification sound is known (the media scan that sets it has run),
     * 0 before.
     */
    public static int getDefaultFollowNotificationState(Context context) {
        if (context == null) {
            return 0;
        }
        String sound = Settings.System.getString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        return TextUtils.isEmpty(sound) ? 0 : 1;
    }
}
