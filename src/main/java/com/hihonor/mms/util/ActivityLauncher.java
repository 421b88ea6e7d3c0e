package com.hihonor.mms.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.io.Closeable;
import java.io.IOException;

/**
 * Starts the activities the screens open (other apps' included: contacts, dialer, maps, browser,
 * viewers) and answers the questions asked before starting one: is an app installed, is the
 * activity still alive, which SIM calls. A start that finds no activity is logged, never thrown.
 */
public class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";
    private static final String EXTRA_SLOT = "slot";
    private static final String VIDEO_PLAYER_PACKAGE = "com.hihonor.videoplayer";
    private static final String GALLERY_PACKAGE = "com.hihonor.photos";
    private static final String CELL_BROADCAST_PACKAGE = "com.android.cellbroadcastreceiver";
    private static final String DOCOMO_MCC_MNC = "44010";

    protected ActivityLauncher() {
    }

    // ------------------------------------------------------------------ starting activities

    /**
     * Starts the activity; returns false, and logs, when none can be started.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        return startActivityWithLog(context, intent, TAG, "startActivity failed", null);
    }

    public static boolean startActivitySafely(Context context, Intent intent, String errorMessage) {
        return startActivityWithLog(context, intent, TAG, errorMessage, null);
    }

    public static boolean startActivitySafely(Context context, Intent intent, String tag, String errorMessage,
            Bundle options) {
        return startActivityWithLog(context, intent, tag, errorMessage, options);
    }

    public static boolean startActivitySafely(Fragment fragment, Intent intent) {
        if (fragment == null || intent == null) {
            return false;
        }
        try {
            fragment.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            CspLog.e(TAG, "startActivity from fragment failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean startActivityWithLog(Context context, Intent intent, String tag, String errorMessage) {
        return startActivityWithLog(context, intent, tag, errorMessage, null);
    }

    /**
     * Starts the activity with the options; a context that is no activity starts it in a new task.
     */
    public static boolean startActivityWithLog(Context context, Intent intent, String tag, String errorMessage,
            Bundle options) {
        if (context == null || intent == null) {
            CspLog.w(tag, errorMessage + ": no context or intent");
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent, options);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            CspLog.e(tag, errorMessage + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean startActivity(Context context, Intent intent) {
        return startActivitySafely(context, intent);
    }

    public static boolean safeStartActivity(Context context, Intent intent) {
        return startActivitySafely(context, intent);
    }

    public static boolean launch(Context context, Intent intent) {
        return startActivitySafely(context, intent);
    }

    public static boolean launch(Context context, Intent intent, String tag, String errorMessage, Bundle options) {
        return startActivityWithLog(context, intent, tag, errorMessage, options);
    }

    /**
     * Starts the activity; with finishCaller the calling activity finishes behind it.
     */
    public static boolean launch(Activity activity, Intent intent, boolean finishCaller) {
        boolean started = startActivitySafely(activity, intent);
        if (started && finishCaller && activity != null) {
            activity.finish();
        }
        return started;
    }

    public static boolean launch(Fragment fragment, Intent intent) {
        return startActivitySafely(fragment, intent);
    }

    public static boolean launchActivity(Context context, Intent intent) {
        return startActivitySafely(context, intent);
    }

    public static boolean startActivityForResult(Fragment fragment, Intent intent,
            int requestCode) {
        if (fragment == null || intent == null) {
            return false;
        }
        try {
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            CspLog.e(TAG, "startActivityForResult failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Opens the compose screen again with the new intent, in the fragment's task.
     */
    public static boolean restartCompose(Fragment fragment, Intent intent) {
        if (fragment == null || fragment.getActivity() == null || intent == null) {
            return false;
        }
        Intent restart = new Intent(intent);
        restart.setClass(fragment.getActivity(), fragment.getActivity().getClass());
        return startActivitySafely(fragment.getActivity(), restart);
    }

    /**
     * Opens the url in the package when it is installed, else in whatever views it.
     */
    public static boolean openMap(String url, Context context, boolean newTask, boolean clearTop,
            String packageName) {
        if (context == null || url == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (isAppInstalled(context, packageName)) {
            intent.setPackage(packageName);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return startActivitySafely(context, intent);
    }

    public static boolean openUrl(String url, Context context, boolean newTask) {
        return openMap(url, context, newTask, false, null);
    }

    // ------------------------------------------------------------------ calls

    public static void dial(String number, Context context) {
        if (number == null) {
            return;
        }
        startActivitySafely(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void callNumber(Context context, String telUri) {
        startActivitySafely(context, new Intent(Intent.ACTION_CALL, Uri.parse(telUri)));
    }

    /**
     * Calls through the SIM in the slot (0 or 1).
     */
    public static void callWithSlot(Context context, String telUri, int slot) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
        intent.putExtra(EXTRA_SLOT, slot);
        if (context != null) {
            SubscriptionInfo info = getActiveSubscription(context, slot);
            if (info != null) {
                intent.putExtra("subscription", info.getSubscriptionId());
            }
        }
        startActivitySafely(context, intent);
    }

    /**
     * Calls through the first slot that holds an active SIM.
     */
    public static void callFromAvailableSlot(String telUri, Activity activity) {
        int slot = 0;
        if (activity != null && getActiveSubscription(activity, 0) == null
                && getActiveSubscription(activity, 1) != null) {
            slot = 1;
        }
        callWithSlot(activity, telUri, slot);
    }

    /** Closes the soft keyboard before the dialer takes the screen. */
    public static void prepareForCall(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            hideSoftInput(activity, activity.getCurrentFocus());
        }
    }

    /** Both SIMs are active: the user picks the one to call with. */
    public static boolean shouldShowCallMenus(Context context) {
        return context != null && getActiveSubscription(context, 0) != null
                && getActiveSubscription(context, 1) != null;
    }

    /**
     * Asks which SIM calls the number, and calls with it; the title names the person.
     */
    public static void showCallMenus(Activity activity, String number, String name, boolean videoCall) {
        if (!isActivityValid(activity) || number == null) {
            return;
        }
        String[] items = {activity.getString(R.string.call_with_sim1), activity.getString(R.string.call_with_sim2)};
        String title = name != null && !name.isEmpty() ? name : number;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, (dialog, which) -> {
                    if (videoCall) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        intent.putExtra(EXTRA_SLOT, which);
                        intent.putExtra("android.telecom.extra.START_CALL_WITH_VIDEO_STATE", 3);
                        startActivitySafely(activity, intent);
                    } else {
                        callWithSlot(activity, "tel:" + number, which);
                    }
                })
                .show();
    }

    /**
     * A message can go out on the slot while the other slot is in a call only when both radios work at
     * once (dual SIM dual active).
     */
    public static boolean canSendDuringCall(int slotId, int otherSlotId) {
        return slotId != otherSlotId
                && "dsda".equalsIgnoreCase(SystemPropertiesEx.get("persist.radio.multisim.config", ""));
    }

    /** The subscriber identity of the SIM in the slot, or null when there is none or it can't be read. */
    public static String getSimIdentifier(Context context, int slot) {
        if (context == null) {
            return null;
        }
        SubscriptionInfo info = getActiveSubscription(context, slot);
        TelephonyManager manager = context.getSystemService(TelephonyManager.class);
        if (info == null || manager == null) {
            return null;
        }
        try {
            return manager.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
        } catch (SecurityException e) {
            CspLog.w(TAG, "getSimIdentifier no permission");
            return null;
        }
    }

    private static SubscriptionInfo getActiveSubscription(Context context, int slot) {
        SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getActiveSubscriptionInfoForSimSlotIndex(slot);
        } catch (SecurityException e) {
            CspLog.w(TAG, "getActiveSubscription no permission");
            return null;
        }
    }

    public static boolean isDocomo() {
        return DOCOMO_MCC_MNC.equals(SystemPropertiesEx.get("gsm.sim.operator.numeric", ""));
    }

    public static boolean isDocomoNetwork() {
        return DOCOMO_MCC_MNC.equals(SystemPropertiesEx.get("gsm.operator.numeric", ""));
    }

    // ------------------------------------------------------------------ intents for other apps

    /**
     * Hands the intent to the package when it is installed; else it goes to whatever handles it.
     */
    public static Intent buildTargetIntent(Context context, Intent intent, String packageName) {
        if (intent != null && isAppInstalled(context, packageName)) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    public static Intent createChooserIntent(Context context, Intent intent, String packageName) {
        return buildTargetIntent(context, intent, packageName);
    }

    public static Intent createPackageIntent(Context context, Intent intent, String packageName) {
        return buildTargetIntent(context, intent, packageName);
    }

    public static Intent getExplicitIntent(Context context, Intent intent, String packageName) {
        return buildTargetIntent(context, intent, packageName);
    }

    public static Intent wrapContactIntent(Context context, Intent intent, String packageName) {
        return buildTargetIntent(context, intent, packageName);
    }

    public static Intent buildVideoIntent(Context context, Intent intent, String packageName) {
        return buildTargetIntent(context, intent, packageName);
    }

    public static Intent resolveTargetIntent(Context context, Intent intent, String packageName) {
        return buildTargetIntent(context, intent, packageName);
    }

    public static String getVideoPlayerTarget() {
        return VIDEO_PLAYER_PACKAGE;
    }

    public static String getDefaultTarget() {
        return GALLERY_PACKAGE;
    }

    /**
     * A view intent for the content type: with one viewer the intent itself, with several a chooser.
     */
    public static Intent buildViewIntent(Context context, Intent intent, String contentType) {
        if (intent == null) {
            return null;
        }
        if (intent.getType() == null && contentType != null && intent.getData() != null) {
            intent.setDataAndType(intent.getData(), contentType);
        }
        if (context == null
                || context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() <= 1) {
            return intent;
        }
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return chooser;
    }

    public static Intent resolveViewIntent(Context context, Intent intent, String contentType) {
        return buildViewIntent(context, intent, contentType);
    }

    public static Intent wrapIntent(Context context, Intent intent, String contentType) {
        return buildViewIntent(context, intent, contentType);
    }

    public static Intent createInsertContactIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        return buildTargetIntent(context, intent, resolvePackageName("com.hihonor.contacts"));
    }

    /** The package under this device's vendor name. */
    public static String resolvePackageName(String packageName) {
        if (packageName == null) {
            return null;
        }
        return packageName.replace("hihonor", GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isCellBroadcastSupported(Context context) {
        return isAppInstalled(context, CELL_BROADCAST_PACKAGE);
    }

    /** The calendar provider answers on this device. */
    public static boolean isCalendarUriSupported() {
        Context context = android.app.ActivityThread.currentApplication();
        return context != null
                && context.getPackageManager().resolveContentProvider(CalendarContract.AUTHORITY, 0) != null;
    }

    // ------------------------------------------------------------------ state of the screen

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean canLaunch(Activity activity) {
        return isActivityValid(activity) && activity.isInMultiWindowMode();
    }

    /** The settings pages stand beside their list on a wide screen in landscape. */
    public static boolean shouldUseSplit(Context context) {
        if (context == null) {
            return false;
        }
        android.content.res.Configuration config = context.getResources().getConfiguration();
        return config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                && config.smallestScreenWidthDp >= 600;
    }

    /** Brings the split screen back to the list alone: the detail activity above the list finishes. */
    public static void resetSplitScreen(Activity activity) {
        if (isActivityValid(activity) && !activity.isTaskRoot()) {
            activity.finish();
        }
    }

    public static boolean isSuperPowerSaveMode() {
        Context context = android.app.ActivityThread.currentApplication();
        PowerManager power = context == null ? null : context.getSystemService(PowerManager.class);
        return SystemPropertiesEx.getBoolean("sys.super_power_save", false) || (power != null && power.isPowerSaveMode());
    }

    public static void showDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Context context = dialog.getContext();
        Activity owner = dialog.getOwnerActivity();
        if (owner != null && !isActivityValid(owner)) {
            CspLog.w(TAG, "showDialog owner is finishing");
            return;
        }
        try {
            dialog.show();
        } catch (android.view.WindowManager.BadTokenException e) {
            CspLog.e(TAG, "showDialog failed in " + context);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = context.getSystemService(InputMethodManager.class);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The finger on the alphabet index: the keyboard makes room for the list. */
    public static void onIndexerTouchDown(Context context) {
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            hideSoftInput(context, ((Activity) context).getCurrentFocus());
        }
    }

    /** A preloaded view, detached from an earlier parent and put in a frame of its own. */
    public static View wrapInView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    // ------------------------------------------------------------------ small helpers of the callers

    public static boolean hasExtra(Intent intent, String key) {
        try {
            return intent != null && intent.hasExtra(key);
        } catch (RuntimeException e) {
            CspLog.e(TAG, "hasExtra bad extras");
            return false;
        }
    }

    public static String getStringExtra(Intent intent, String key) {
        try {
            return intent == null ? null : intent.getStringExtra(key);
        } catch (RuntimeException e) {
            CspLog.e(TAG, "getStringExtra bad extras");
            return null;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            CspLog.w(TAG, "close failed");
        }
    }

    /** "1 minute 15 seconds" for 75: what a screen reader says for an audio message. */
    public static String getDurationDescription(Context context, int seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        String secondsText = context.getResources().getQuantityString(R.plurals.audio_duration_seconds, rest, rest);
        if (minutes == 0) {
            return secondsText;
        }
        return context.getResources().getQuantityString(R.plurals.audio_duration_minutes, minutes, minutes)
                + " " + secondsText;
    }

    /** Whether the A2P privacy tips still wait for the user: agreement not yet given. */
    public static boolean isPrivacyTipsShown(Context context) {
        return context != null && !SharedPrefsHelper.getInstance(context).isA2pAgreeAgreement()
                && !SharedPrefsHelper.getInstance(context).getA2pUserVersion().isEmpty();
    }

    /** Whether the enhanced service messages tips still wait for the user. */
    public static boolean isCcTipsShown(Context context) {
        return context != null && !SharedPrefsHelper.getInstance(context).isAgreed();
    }
}
