/*
 * Static helpers for the messaging feature: activity-state checks, thin wrappers around the
 * LinkerProxy singleton, a settings dialog for choosing the message bubble style, SIM and network
 * lookups, and phone-number normalization. Some helpers chain together: isPhoneNumber strips
 * separators and prefixes with getPhoneNumberNo86, then tests the result with
 * isChineseMobilePhoneNumber. isOverseas reads the default data slot's MCC/MNC through
 * getCurrentMccMnc, which tries the C-card PLMN system properties first for CT SIM cards. The
 * bubble dialog reads the stored style to preselect a radio button and writes the chosen style
 * back through DortaViaUtilControl. Two static fields cache values that are computed on first use.
 */
package com.dortavia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.Preference;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.push.LinkerPushAgent;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.HwSimUtils;
import com.hihonor.mms.util.NumberFormatter;
import com.hihonor.mms.util.SafeNumberParser;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.proxy.LinkerProxy;

import java.util.List;
import java.util.Optional;

import safe.util.SafeInterfaceUtils;

public class DortaViaUtils {
    /**
     * Bubble style codes stored through DortaViaUtilControl. The same values index the
     * bubbleStyles summary array, so that array needs at least three entries.
     */
    public static final int BUBBLE_RICH = 2;

    public static final int BUBBLE_SIMPLE = 1;

    /**
     * Mobile country code prefix that isOverseas treats as domestic.
     */
    private static final String CHINA_MCC = "460";

    /**
     * Per-slot system properties that hold the PLMN of a CT SIM card. The slot-less property below
     * holds a "plmn,slot" pair instead.
     */
    private static final String PROP_VALUE_C_CARD0_PLMN = "gsm.sim0.c_card.plmn";

    private static final String PROP_VALUE_C_CARD1_PLMN = "gsm.sim1.c_card.plmn";

    private static final String PROP_VALUE_C_CARD_PLMN = "gsm.sim.c_card.plmn";

    /**
     * Literal text that isStringNull treats as empty, compared ignoring case after trimming.
     */
    private static final String STR_NULL = "null";

    private static final String TAG = "DortaViaUtils";

    /**
     * Lazily loaded copy of the duoqu_honor_number_name string resource, filled on the first
     * isXyHwNumber call that passes the null check.
     */
    private static String sHonorNumberName = null;

    /**
     * Cached result of isAppMainProcess, or null until it is first computed.
     */
    private static Boolean sIsAppMainProcess = null;

    private DortaViaUtils() {
    }

    /**
     * A null activity counts as destroyed, so callers can skip UI work without a separate null
     * check.
     */
    public static boolean activityIsDestroy(Activity context) {
        return context == null || context.isFinishing() || context.isDestroyed();
    }

    public static boolean activityIsFinish(Activity context) {
        return context == null || context.isFinishing();
    }

    /**
     * Does nothing when the LinkerProxy singleton is absent, so in that case the callback is not
     * registered.
     */
    public static void attach(Context context, Linker.Callback callback) {
        if (LinkerProxy.getInstance() != null) {
            LinkerProxy.getInstance().attach(context, callback);
        }
    }

    /**
     * True only for an Activity whose launch intent carries the extra key_type_activity equal to
     * 3. A missing extra reads as -1 and gives false.
     */
    private static boolean contextIsNotificationActionActivity(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }

        Intent intent = ((Activity) context).getIntent();
        if (intent == null) {
            return false;
        }

        return SafeInterfaceUtils.getIntentIntExtra(intent, "key_type_activity", -1) == 3;
    }

    /**
     * Returns empty without showing anything if any argument is null. Otherwise it shows the
     * dialog and returns it. view must contain the duoqu_normal_style and duoqu_bubble_style radio
     * buttons and the two matching *_view row layouts.
     */
    public static Optional<Dialog> doBubbleStylePreferenceClick(final Activity activity, final String[] bubbleStyles,
            final Preference preference, View view) {
        if (activity == null || bubbleStyles == null || preference == null || view == null) {
            return Optional.empty();
        }

        final Dialog dialog = new AlertDialog.Builder(activity).setView(view).setTitle(R.string.duoqu_pre_bubble_style)
                .setNegativeButton(R.string.duoqu_setting_cancel, (di, which) -> {
                    if (di != null) {
                        di.dismiss();
                    }
                }).create();
        // Taps outside the dialog don't close it; only the Cancel button or a row click does.
        dialog.setCanceledOnTouchOutside(false);

        HwRadioButton normalStyleRadio = (HwRadioButton) view.findViewById(R.id.duoqu_normal_style);
        HwRadioButton bubbleStyleRadio = (HwRadioButton) view.findViewById(R.id.duoqu_bubble_style);
        // Preselects the radio button for the stored style before the dialog is shown.
        setBubbleStyleRadioCheck(activity, normalStyleRadio, bubbleStyleRadio);

        // Both rows share one listener, and setBubbleStyle tells them apart by view id. The dialog
        // is dismissed even when setBubbleStyle rejects the array.
        final View.OnClickListener dialogOnClickListener = clickedView -> {
            setBubbleStyle(activity, clickedView, preference, bubbleStyles);
            dialog.dismiss();
        };

        LinearLayout normalStyleView = (LinearLayout) view.findViewById(R.id.duoqu_normal_style_view);
        LinearLayout bubbleStyleView = (LinearLayout) view.findViewById(R.id.duoqu_bubble_style_view);
        normalStyleView.setOnClickListener(dialogOnClickListener);
        bubbleStyleView.setOnClickListener(dialogOnClickListener);

        dialog.show();

        return Optional.of(dialog);
    }

    /**
     * Finishes only the notification-action activity, and only when it is not already finishing.
     * Any other context is left alone.
     */
    public static void finishNotificationActionActivity(Context context) {
        if (!contextIsNotificationActionActivity(context)) {
            return;
        }

        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }

        SafeInterfaceUtils.finishSafely(activity);
    }

    /**
     * Tries the slot's own property first, then the combined "plmn,slot" property. Example: slot 1
     * with an empty per-slot value and a combined value of "46099,1" returns "46099". With
     * "46099,0", or a slot part that isn't a number, it returns "". Slots other than 0 and 1 go
     * straight to the combined property.
     */
    private static String getCplmnOfCtSimCard(int slot) {
        String temp = "";
        if (slot == 0) {
            temp = SystemPropertiesEx.get(PROP_VALUE_C_CARD0_PLMN, "");
        } else if (slot == 1) {
            temp = SystemPropertiesEx.get(PROP_VALUE_C_CARD1_PLMN, "");
        } else {
            CspLog.d(TAG, "getCplmn for Slot: " + slot);
        }
        if (!TextUtils.isEmpty(temp)) {
            return temp;
        }

        String allToMccmnc = SystemPropertiesEx.get(PROP_VALUE_C_CARD_PLMN, "");
        if (TextUtils.isEmpty(allToMccmnc)) {
            return temp;
        }

        // Only a value with exactly two comma-separated parts is used; any other shape leaves temp
        // empty.
        String[] mcmncCcSlot = allToMccmnc.split(",");
        if (mcmncCcSlot.length == 2) {
            try {
                int listSlotId = SafeNumberParser.parseIntOrThrow(mcmncCcSlot[1]);
                if (listSlotId == slot) {
                    temp = mcmncCcSlot[0];
                }
            } catch (IllegalArgumentException e) {
                CspLog.d(TAG, "getCplmnOfCtSimCard number format error");
            }
        }
        return temp;
    }

    /**
     * Uses the slot of the default data subscription. For a CT SIM card the C-card PLMN properties
     * are tried first; an empty result falls back to the SIM operator reported for that slot.
     * context is only checked for null.
     */
    private static String getCurrentMccMnc(Context context) {
        if (context == null) {
            return "";
        }

        String mccMnc = "";
        int slotId = LayoutUtils.getSlotIdBySubId(HwSimUtils.getDefaultDataSubId());
        boolean isCtSimCard = HwTelephonyManager.getDefault().isCTSimCard(slotId);
        CspLog.i(TAG, "getCurrentMccMnc, isCtSimCard: " + isCtSimCard);
        if (isCtSimCard) {
            mccMnc = getCplmnOfCtSimCard(slotId);
        }
        if (TextUtils.isEmpty(mccMnc)) {
            mccMnc = MSimTelephonyManager.getDefault().getSimOperator(slotId);
        }
        return mccMnc;
    }

    public static Context getMmsAppApplicationContext() {
        return MmsApp.getApplication().getApplicationContext();
    }

    public static Resources getMmsAppResources() {
        return MmsApp.getApplication().getApplicationContext().getResources();
    }

    // Removes separators and a leading country code or dialing prefix.
    public static String getPhoneNumberNo86(String origin) {
        // A null, blank or "null" input is returned unchanged.
        if (isStringNull(origin)) {
            return origin;
        }

        // Spaces, hyphens and parentheses are removed before the prefix checks, so "+86 (139)
        // 1234-5678" becomes "+8613912345678" and then "13912345678". Only the first matching
        // prefix is removed.
        String temp = origin.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
        if (temp.startsWith("+86")) {
            temp = temp.replaceFirst("\\+86", "");
        } else if (temp.startsWith("0086")) {
            temp = temp.replaceFirst("0086", "");
        } else if (temp.startsWith("86")) {
            temp = temp.replaceFirst("86", "");
        } else if (temp.startsWith("17951")) {
            if (temp.length() > 10) {
                temp = temp.replaceFirst("17951", "");
            }
        } else if (temp.startsWith("12593")) {
            if (temp.length() > 10) {
                temp = temp.replaceFirst("12593", "");
            }
        }
        return temp;
    }

    /**
     * Scans the running app processes for the given pid. It returns "" when the context, the
     * service or the list is missing, when no entry matches, or when any Throwable is raised.
     */
    private static String getProcessName(int pid, Context context) {
        if (context == null) {
            return "";
        }

        String processName = "";
        try {
            ActivityManager activityManager = context.getSystemService(ActivityManager.class);
            if (activityManager == null) {
                return processName;
            }

            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos == null) {
                return processName;
            }

            int procInfosSize = procInfos.size();
            for (int i = 0; i < procInfosSize; i++) {
                ActivityManager.RunningAppProcessInfo procInfo = procInfos.get(i);
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        } catch (Throwable e) {
            CspLog.d("dortavia", "DortaViaUtils getCurrentProcessName error.");
        }
        return processName;
    }

    /**
     * dataType chooses the field: 1 gives the line number, 2 the SIM serial, 3 the subscriber id, and 4
     * the SIM identifier. Any other value gives null. On single-SIM devices subId is ignored and
     * the identifier uses 0.
     */
    public static String getTelephonyData(int subId, int dataType) {
        String key = null;
        // The single-SIM path reads from the default TelephonyManager; an unknown dataType leaves
        // key null.
        if (!LayoutUtils.isMultiSimSupported()) {
            TelephonyManager manager = MmsApp.getDefaultTelephonyManager();
            if (dataType == 1) {
                key = manager.getLine1Number();
            } else if (dataType == 2) {
                key = manager.getSimSerialNumber();
            } else if (dataType == 3) {
                key = manager.getSubscriberId();
            } else if (dataType == 4) {
                key = ActivityLauncher.getSimIdentifier(getMmsAppApplicationContext(), 0);
            }
            return key;
        }

        // The multi-SIM path queries by subId. If the extension API throws NoExtAPIException, the
        // result is null.
        try {
            if (dataType == 1) {
                return MmsApp.getDefaultSimTelephonyManager().getLine1Number(subId);
            } else if (dataType == 2) {
                return MmsApp.getDefaultSimTelephonyManager().getSimSerialNumber(subId);
            } else if (dataType == 3) {
                return MmsApp.getDefaultSimTelephonyManager().getSubscriberId(subId);
            } else {
                return dataType == 4 ? ActivityLauncher.getSimIdentifier(getMmsAppApplicationContext(), subId) : key;
            }
        } catch (NoExtAPIException e) {
            CspLog.d("dortavia", "DortaViaSdkDoAction getTelephonyData error");
            return key;
        }
    }

    public static boolean isA2pAttached() {
        if (LinkerProxy.getInstance() == null) {
            return false;
        }

        return LinkerProxy.getInstance().isAttached();
    }

    /**
     * Looks up the process name once and compares it with the package name, which is the name of
     * the app's default process. The answer is then kept for the life of the process. An empty
     * lookup result gives false.
     */
    public static boolean isAppMainProcess() {
        if (sIsAppMainProcess != null) {
            return sIsAppMainProcess.booleanValue();
        }

        String processName = getProcessName(android.os.Process.myPid(), getMmsAppApplicationContext());
        sIsAppMainProcess = Boolean.valueOf(getMmsAppApplicationContext().getPackageName().equals(processName));
        return sIsAppMainProcess.booleanValue();
    }

    /**
     * Needs exactly 11 characters and a start that matches an entry of
     * DortaViaConstant.CHINESE_MOBILE_PHONE_NUMBER_PREFIX_ARR. The array is scanned in order, and
     * the first match returns true.
     */
    private static boolean isChineseMobilePhoneNumber(String number) {
        if (isStringNull(number)) {
            return false;
        }

        if (number.length() != 11) {
            return false;
        }

        int index = 0;
        while (index < DortaViaConstant.CHINESE_MOBILE_PHONE_NUMBER_PREFIX_ARR.length) {
            if (number.startsWith(DortaViaConstant.CHINESE_MOBILE_PHONE_NUMBER_PREFIX_ARR[index])) {
                return true;
            }
            index++;
        }
        return false;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * An empty MCC/MNC, such as when no SIM is present, counts as not overseas. Any other code
     * that doesn't start with 460 counts as overseas.
     */
    public static boolean isOverseas(Context context) {
        String mccMnc = getCurrentMccMnc(context);
        return !TextUtils.isEmpty(mccMnc) && !mccMnc.startsWith(CHINA_MCC);
    }

    /**
     * Normalizes with getPhoneNumberNo86 first, so "0086 139-1234-5678" is tested as
     * "13912345678".
     */
    public static boolean isPhoneNumber(String origin) {
        if (isStringNull(origin)) {
            return false;
        }

        String temp = getPhoneNumberNo86(origin);
        if (isChineseMobilePhoneNumber(temp)) {
            return true;
        }
        return false;
    }

    public static boolean isPluginIdle() {
        return LinkerProxy.getInstance().isIdle();
    }

    /**
     * All null-like strings count as equal: isSame(null, " NULL ") is true, while isSame("a",
     * null) and isSame(null, "a") are false. Other values are compared with equals, so case and
     * spaces matter.
     */
    public static boolean isSame(String origin, String target) {
        return isStringNull(origin) && isStringNull(target) || !isStringNull(origin) && origin.equals(target);
    }

    /**
     * Text made only of whitespace counts as null, so "  " and " Null " both return true.
     */
    public static boolean isStringNull(String string) {
        if (string == null) {
            return true;
        }

        String temp = string.trim();
        return temp.length() == 0 || STR_NULL.equalsIgnoreCase(temp);
    }

    public static boolean isSupportA2P() {
        if (LinkerProxy.getInstance() != null) {
            return LinkerProxy.getInstance().isSupportA2P();
        }
        return false;
    }

    /**
     * Exact match against the cached resource string. Null-like addresses are rejected before the
     * resource is loaded.
     */
    public static boolean isXyHwNumber(String address) {
        if (isStringNull(address)) {
            return false;
        }

        if (sHonorNumberName == null) {
            sHonorNumberName = getMmsAppResources().getString(R.string.duoqu_honor_number_name);
        }
        return address.equals(sHonorNumberName);
    }

    /**
     * bubbleStyles must have indices 1 and 2, because the style codes double as array indices. A
     * row click reports a usage event (2124 or 2125), stores the style and shows the matching
     * label as the preference summary.
     */
    private static void setBubbleStyle(Activity activity, View view, Preference preference, String[] bubbleStyles) {
        if (!NumberFormatter.isIndexValid(1, bubbleStyles) || !NumberFormatter.isIndexValid(2, bubbleStyles)) {
            CspLog.d("dortavia", "setBubbleStyle bubbleStyles index illegal.");
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.duoqu_normal_style_view) {
            EventReporter.reportIncrementCount(activity, 2124);
            DortaViaUtilControl.setBubbleStyle(activity, BUBBLE_SIMPLE);
            preference.setSummary(bubbleStyles[BUBBLE_SIMPLE]);
        } else if (viewId == R.id.duoqu_bubble_style_view) {
            EventReporter.reportIncrementCount(activity, 2125);
            DortaViaUtilControl.setBubbleStyle(activity, BUBBLE_RICH);
            preference.setSummary(bubbleStyles[BUBBLE_RICH]);
        } else {
            CspLog.d("dortavia", "setBubbleStyle, no such item");
        }

    }

    /**
     * Leaves both radio buttons unchanged if an argument is null or the stored style is neither
     * BUBBLE_SIMPLE nor BUBBLE_RICH.
     */
    public static void setBubbleStyleRadioCheck(Activity activity, HwRadioButton normalStyleRadio,
            HwRadioButton bubbleStyleRadio) {
        if (activity == null || normalStyleRadio == null || bubbleStyleRadio == null) {
            return;
        }

        int currentBubbleStyle = DortaViaUtilControl.getBubbleStyle(activity);
        if (currentBubbleStyle == BUBBLE_SIMPLE) {
            normalStyleRadio.setChecked(true);
            bubbleStyleRadio.setChecked(false);
        } else if (currentBubbleStyle == BUBBLE_RICH) {
            bubbleStyleRadio.setChecked(true);
            normalStyleRadio.setChecked(false);
        } else {
            CspLog.d("dortavia", "setBubbleStyleRadioCheck, no such item");
        }
    }

    /**
     * Skips the call when the view already has the requested visibility.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Asks for a new push token asynchronously, only when the Linker is attached and the
     * intelligent-message preference is on. The result is not awaited.
     */
    public static void tryRefreshToken(Context context) {
        boolean isA2pOpenEnhance = PreferenceUtils.isIntelligentMessageOpen(context);
        CspLog.i(TAG, "tryRefreshToken,isAttach:" + LinkerProxy.getInstance().isAttached() + ",isA2pOpenEnhance:"
                + isA2pOpenEnhance);
        if (LinkerProxy.getInstance().isAttached() && isA2pOpenEnhance) {
            LinkerPushAgent.getInstance().getTokenAsync(null, Boolean.FALSE.toString());
        }
    }
}
