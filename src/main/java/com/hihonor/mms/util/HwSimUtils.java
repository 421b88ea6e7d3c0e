/*
 * Answers SIM questions for the messaging code: which slot or subscription is the default, how
 * many cards are active, and a card's number, IMSI or display name. It also reports whether a
 * virtual SIM holds a slot. Virtual-SIM state is cached in static fields, loaded once when the
 * class initializes and refreshed only by updateVsimState. isVsimActive and isVsimSlot read that
 * cache, and the default-slot and default-subscription getters use it to move from a slot the
 * virtual SIM occupies to the other of the two slots. Subscription lookups go through
 * getSubscriptionInfo, which checks the slot range and READ_PHONE_STATE before querying
 * SubscriptionManager, and registerSimStateReceiver turns SIM and airplane-mode broadcasts into
 * SimStateCallback calls.
 */
package com.hihonor.mms.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.SubscriptionManagerEx;
import com.hihonor.android.telephony.TelephonyManagerEx;
import com.hihonor.cspcommon.CspLog;
import com.dortavia.util.ReflectHelper;
import safe.util.SafeInterfaceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import config.BuildFlags;

/**
 * Static-only helper whose state is class-level, so every caller shares the same cached
 * virtual-SIM values.
 */
public class HwSimUtils {
    private static final String HW_TELEPHONY_SERVICE = "phone";

    private static final String TELECOM_SERVICE = "telecom";

    private static final String LOG_TAG = "HwSimUtils";

    /**
     * Error result of the slot and subscription getters; several other paths return the same -1 as
     * a literal.
     */
    private static final int RET_SIM_ERROR = -1;

    /**
     * Settings.Global key that getDefaultOutgoingSlot reads when telecom accounts are not
     * supported.
     */
    private static final String KEY_SIM_SOLTID = "default_simcard_slotid";

    /**
     * Name of the TelecomManager method that getDefaultOutgoingSlot calls reflectively.
     */
    private static final String KEY_GET_OUTGOING_PHONE_ACCOUNT =
            "getUserSelectedOutgoingPhoneAccount";

    /**
     * Cached enabled flag, written only by updateVsimState; while it is false, isVsimActive and
     * isVsimSupported both report false.
     */
    private static boolean vsimEnabled = false;

    /**
     * Cached result of getVSimOccupiedSubId, which isVsimSlot and isVsimOccupyingSlot compare
     * directly with slot numbers; -1 matches neither slot 0 nor slot 1, so no slot counts as
     * occupied.
     */
    private static int vsimOccupiedSubId = -1;

    /**
     * Monitor held while registerSimStateReceiver builds and registers a receiver.
     */
    private static final Object lock = new Object();

    /**
     * Computed once at class load and never refreshed, unlike the two cached fields above.
     */
    @SuppressLint({"NewApi", "MagicNewApi"})
    private static final boolean vsimSupported =
            HwTelephonyManager.getDefault().isPlatformSupportVsim(2);

    static {
        // Runs after the field initializers above because static initializers execute in textual
        // order; moving the vsim field declarations below this block would reset the values it
        // loads.
        updateVsimState();
    }

    /**
     * Looks the method up with getDeclaredMethod, which finds only methods declared on the
     * object's runtime class itself, not inherited ones. A lookup or invocation failure is logged
     * and gives an empty Optional, and so does a null return value.
     */
    private static Optional<Object> invokeNoArgMethod(Optional<Object> object, String methodName) {
        Object result = null;
        if (!object.isPresent() || TextUtils.isEmpty(methodName)) {
            return Optional.empty();
        }
        try {
            Method method = object.get().getClass().getDeclaredMethod(methodName);
            result = method.invoke(object.get());
        } catch (NoSuchMethodException e) {
            CspLog.error(LOG_TAG, "NoSuchMethodException when call reflect method");
        } catch (IllegalAccessException e) {
            CspLog.error(LOG_TAG, "IllegalAccessException when call reflect method");
        } catch (InvocationTargetException e) {
            CspLog.error(LOG_TAG, "InvocationTargetException when call reflect method");
        }
        return Optional.ofNullable(result);
    }

    /**
     * getDefault4GSlotId
     *
     * @return int
     */
    public static int getDefault4GSlotId2() {
        // With two slots the alternative is the other index: if the virtual SIM holds default 4G
        // slot 0, slot 1 is returned when LayoutUtils reports it available, otherwise -1.
        int slot = HwTelephonyManager.getDefault().getDefault4GSlotId();
        if (!HwSimUtils.isVsimSlot(slot)) {
            return slot;
        }
        // if vsim occupied slot, return another slot if valid.
        int anotherSlot = slot == 0 ? 1 : 0;
        return LayoutUtils.isSlotAvailable(anotherSlot) ? anotherSlot : RET_SIM_ERROR;
    }

    /**
     * getDefaultDataSubId
     *
     * @return int
     */
    public static int getDefaultDataSubId() {
        // Maps the default data subscription to its slot. If the virtual SIM holds that slot, the
        // method answers with the other slot's subscription, or -1 when that slot is unavailable.
        int defaultDatId = SubscriptionManager.getDefaultDataSubscriptionId();
        int slot = LayoutUtils.getSlotIdBySubId(defaultDatId);
        if (!HwSimUtils.isVsimSlot(slot)) {
            return defaultDatId;
        }

        Optional<Integer> anotherSlotId = Optional.empty();
        // if vsim occupied slot, return another slot if valid.
        int anotherSlot = slot == 0 ? 1 : 0;
        if (LayoutUtils.isSlotAvailable(anotherSlot)) {
            anotherSlotId = Optional.ofNullable(LayoutUtils.getSubIdBySlotId(anotherSlot));
        }
        return anotherSlotId.isPresent() ? anotherSlotId.get() : RET_SIM_ERROR;
    }

    /**
     * getDefaultSubId
     *
     * @return int
     */
    public static int getDefaultSubId() {
        // if vsim occupied slot, return another slot if valid.
        int defaultSubId = SubscriptionManager.getDefaultSubscriptionId();
        // Same redirect as getDefaultDataSubId, applied to the default subscription: a default in
        // slot 1 held by the virtual SIM yields the sub id that LayoutUtils reports for slot 0.
        int slot = LayoutUtils.getSlotIdBySubId(defaultSubId);
        if (!HwSimUtils.isVsimSlot(slot)) {
            return defaultSubId;
        }

        Optional<Integer> anotherSlotId = Optional.empty();
        int anotherSlot = slot == 0 ? 1 : 0;
        if (LayoutUtils.isSlotAvailable(anotherSlot)) {
            anotherSlotId = Optional.ofNullable(LayoutUtils.getSubIdBySlotId(anotherSlot));
        }
        return anotherSlotId.isPresent() ? anotherSlotId.get() : RET_SIM_ERROR;
    }

    /**
     * Reads the display-name source through reflection; the result is 0 when the info is null, the
     * method is missing, the call fails, or the value is not an Integer.
     */
    private static int getDisplayNameSource(SubscriptionInfo subscriptionInfo) {
        Optional<Object> subscriptionInfoOpt = Optional.ofNullable(subscriptionInfo);
        Object result = invokeNoArgMethod(subscriptionInfoOpt, "getDisplayNameSource").orElse(null);
        int displayNameSource = 0;
        if (result instanceof Integer) {
            displayNameSource = (int) result;
        }
        return displayNameSource;
    }

    /**
     * getImsi
     *
     * @param context context
     * @param subId subId
     * @return String
     */
    public static String getImsi(Context context, int subId) {
        // Gives an empty string when the context or service is unusable, but otherwise passes
        // through whatever the telephony call returns, including null; the null check below only
        // guards the length log.
        String imsi = "";
        if (context == null) {
            CspLog.error(LOG_TAG, "get imsi from card context null, return");
            return imsi;
        }

        Object service = context.getSystemService(HW_TELEPHONY_SERVICE);
        if (!(service instanceof TelephonyManager)) {
            CspLog.error(LOG_TAG, "get imsi from card tm null, return");
            return imsi;
        }
        TelephonyManager tm = (TelephonyManager) service;

        // Single-SIM devices ignore subId and use the default subscriber id.
        if (!LayoutUtils.isMultiSimEnabled()) {
            imsi = tm.getSubscriberId();
        } else {
            imsi = TelephonyManagerEx.getSubscriberId(tm, subId);
        }
        if (imsi != null) {
            CspLog.debug(LOG_TAG, "get the imsi len :" + imsi.length());
        }
        return imsi;
    }

    /**
     * getLine1Number
     *
     * @param slotId slotId
     * @return String
     */
    public static String getLine1Number(int slotId) {
        // A SecurityException from the HwTelephonyManager call is logged and turned into an empty
        // string instead of propagating.
        CspLog.info(LOG_TAG, "getLine1NumberFromImpu slotId " + slotId);
        try {
            return HwTelephonyManager.getDefault().getLine1NumberFromImpu(slotId);
        } catch (SecurityException e) {
            CspLog.error(LOG_TAG, "SecurityException occurred, check the permission.");
            return "";
        }
    }

    /**
     * getActiveSimCount
     *
     * @return int
     */
    public static int getActiveSimCount() {
        // Both slot states are read up front, even on single-SIM devices, where only hasIccCard
        // decides the count.
        int simState0 = LayoutUtils.getSimState(0);
        int simState1 = LayoutUtils.getSimState(1);
        int activeCount;
        if (LayoutUtils.isMultiSimEnabled()) {
            // slot0 no sim card, slot1 no sim card, return 0 sim
            if (simState0 == TelephonyManager.SIM_STATE_ABSENT
                    && simState1 == TelephonyManager.SIM_STATE_ABSENT) {
                return 0;
            }

            // only one of the slots has no sim card
            if ((simState0 == TelephonyManager.SIM_STATE_ABSENT
                                    && LayoutUtils.getSimConfigMode() != 1
                                    && LayoutUtils.getSimUiState(0) != 2)
                            || (simState1 == TelephonyManager.SIM_STATE_ABSENT
                                    && LayoutUtils.getSimUiState(1) != 2)) {
                // Reached when slot 0 is absent, the sim config mode is not 1 and slot 0's UI
                // state is not 2, or when slot 1 is absent and its UI state is not 2. For example,
                // slot 0 absent and slot 1 present with config mode 0 and UI state 0 gives 1; the
                // same case with config mode 1 falls through to 2.
                return 1;
            }

            // Every other multi-SIM combination counts as two.
            activeCount = 2;
        } else {
            if (MmsApp.getDefaultTelephonyManager().hasIccCard()) {
                activeCount = 1;
            } else {
                activeCount = 0;
            }
        }

        return activeCount;
    }

    /**
     * getPhoneNumber
     *
     * @param context context
     * @param subId subId
     * @return String
     */
    public static String getPhoneNumber(Context context, int subId) {
        // subId is passed unchanged as the slot argument of getLine1Number; only an empty or null
        // result falls back to the subscription record's number.
        String tmpNumber = getLine1Number(subId);
        if (TextUtils.isEmpty(tmpNumber)) {
            tmpNumber = getSubscriptionNumber(context, subId);
        }
        return tmpNumber;
    }

    /**
     * getDefaultOutgoingSlot
     *
     * @param context context
     * @return int slot
     */
    public static int getDefaultOutgoingSlot(Context context) {
        if (context == null) {
            return RET_SIM_ERROR;
        }
        // Without telecom-account support the slot is read straight from Settings.Global, and -1
        // is returned when the key is unset.
        if (!BuildFlags.isTelecomAccountSupported()) {
            return Settings.Global.getInt(context.getContentResolver(), KEY_SIM_SOLTID, -1);
        }
        PhoneAccountHandle phoneAccountHandle;
        Object telecomManager = context.getSystemService(TELECOM_SERVICE);
        if (!(telecomManager instanceof TelecomManager)) {
            return -1;
        }
        // The outgoing account is fetched reflectively with no arguments; any result that is not a
        // PhoneAccountHandle, including an empty one, ends with -1.
        Object result =
                ReflectHelper.callReflectMethod(
                                telecomManager,
                                KEY_GET_OUTGOING_PHONE_ACCOUNT,
                                new Class[0],
                                new Object[0])
                        .orElse(null);
        if (result instanceof PhoneAccountHandle) {
            phoneAccountHandle = (PhoneAccountHandle) result;
        } else {
            return -1;
        }
        // Resolves the handle to a PhoneAccount, then the account to a subscription id, then the
        // subscription id to a slot.
        return LayoutUtils.getSlotIdBySubId(
                HwTelephonyManager.getSubIdForPhoneAccount(
                        ((TelecomManager) telecomManager).getPhoneAccount(phoneAccountHandle)));
    }

    /**
     * getSubscriptionNumber
     *
     * @param context context
     * @param subId subId
     * @return String
     */
    public static String getSubscriptionNumber(Context context, int subId) {
        Optional<SubscriptionInfo> optional = getSubscriptionInfo(context, subId);
        if (!optional.isPresent()) {
            CspLog.error(LOG_TAG, "subInfo is null");
            return "";
        }
        SubscriptionInfo sub = optional.get();
        String number = sub.getNumber();
        // The card's own number wins; when it is empty, a stored per-subscription preference under
        // the impu keys is used instead.
        return TextUtils.isEmpty(number)
                ? LayoutUtils.getSubPreferenceString(subId, "impu_number_key", "impu_number_key_")
                : number;
    }

    /**
     * The parameter is passed to SubscriptionManagerEx.getSubId, and the first id returned is
     * used; a single-SIM device or a null or empty array gives -1.
     */
    private static int getSubIdForSlot(int subId) {
        int[] subIds;
        int vSubId = -1;

        if (!LayoutUtils.isMultiSimEnabled()) {
            return vSubId;
        }

        subIds = SubscriptionManagerEx.getSubId(subId);
        if (subIds != null && subIds.length > 0) {
            vSubId = subIds[0];
        }

        return vSubId;
    }

    private static Optional<SubscriptionInfo> getSubscriptionInfo(Context context, int subId) {
        // subId is treated as a slot index here: only 0 and 1 pass, and it is converted to a real
        // subscription id further down.
        if (!isValidSlot(subId) || context == null) {
            return Optional.empty();
        }

        // A missing READ_PHONE_STATE grant returns empty before any subscription query is made.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            CspLog.warn(LOG_TAG, "get Subscription Service failed,READ_PHONE_STATE permission deny");
            return Optional.empty();
        }

        // getSubIdForSlot returns -1 on single-SIM devices, so this validity check ends the lookup
        // there.
        subId = getSubIdForSlot(subId);
        if (!SubscriptionManager.isValidSubscriptionId(subId)) {
            CspLog.info(LOG_TAG, "subId error");
            return Optional.empty();
        }

        Object subscriptionManager =
                context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (subscriptionManager instanceof SubscriptionManager) {
            return Optional.ofNullable(
                    ((SubscriptionManager) subscriptionManager).getActiveSubscriptionInfo(subId));
        } else {
            return Optional.empty();
        }
    }

    /**
     * getOccupiedVsimSubId
     *
     * @return int
     */
    public static int getOccupiedVsimSubId() {
        return vsimOccupiedSubId;
    }

    private static boolean isEsimForCardSecond() {
        boolean isSelectedEsim = HwTelephonyManager.getDefault().isEuicc(1);
        CspLog.info(LOG_TAG, "isEsimForCardSecond isSelectedEsim=" + isSelectedEsim);
        return isSelectedEsim;
    }

    /**
     * isDefaultSimSelected
     *
     * @param context context
     * @return boolean
     */
    public static boolean isDefaultSimSelected(Context context) {
        boolean isSimSelected = false;
        if (LayoutUtils.isMultiSimEnabled()) {
            // Only slots 0 and 1 count as selected; -1 from any failure path of
            // getDefaultOutgoingSlot gives false, and single-SIM devices never reach this call.
            int outgoingSlotId = HwSimUtils.getDefaultOutgoingSlot(context);
            isSimSelected =
                    ((outgoingSlotId == 0) || (outgoingSlotId == 1))
                            ? true
                            : false; // sim1 or sim2 is selected
        }

        return isSimSelected;
    }

    /**
     * isVsimSlot
     *
     * @param slot slot
     * @return boolean
     */
    public static boolean isVsimSlot(int slot) {
        boolean result = false;
        // Requires an active virtual SIM, and -1 is excluded so that an error slot never matches
        // the -1 default of vsimOccupiedSubId.
        if (HwSimUtils.isVsimActive() && slot != RET_SIM_ERROR) {
            // check whether the corresponding slot is occupied by vsim card
            result = (slot == HwSimUtils.getOccupiedVsimSubId());
        }
        return result;
    }

    /**
     * isVsimActive
     *
     * @return boolean
     */
    public static boolean isVsimActive() {
        // vsimEnabled must be true in every case; the MmsPlatformUtil platform flags or
        // vsimSupported supply the other half of the test.
        return ((MmsPlatformUtil.isMtkPlatform || MmsPlatformUtil.isQcomPlatform)
                        || vsimSupported)
                && vsimEnabled;
    }

    /**
     * isVsimSupported
     *
     * @return boolean
     */
    public static boolean isVsimSupported() {
        // Stricter than isVsimActive, because the MmsPlatformUtil platform flags do not count
        // here.
        return vsimSupported && vsimEnabled;
    }

    /**
     * isVsimOccupyingSlot
     *
     * @return boolean
     */
    public static boolean isVsimOccupyingSlot() {
        boolean occupySlot = HwSimUtils.isVsimActive();
        if (occupySlot) {
            // True only when the virtual SIM is active and the cached value names slot 0 or slot
            // 1.
            occupySlot =
                    (vsimOccupiedSubId == 0 || vsimOccupiedSubId == 1)
                            ? true
                            : false; // sim1 or sim2
        }
        return occupySlot;
    }

    /**
     * getDisplayName
     *
     * @param context context
     * @param subId subId
     * @return String
     */
    public static String getDisplayName(Context context, int subId) {
        Optional<SubscriptionInfo> optional = getSubscriptionInfo(context, subId);
        String spn = "";
        if (!optional.isPresent()) {
            CspLog.error(LOG_TAG, "subInfo is null");
            return spn;
        }
        SubscriptionInfo sub = optional.get();
        // The name is returned only when the display-name source reads 2, or for subId 1 when
        // HwTelephonyManager.isEuicc(1) is true; otherwise, or when the name is null, the result
        // is empty.
        if ((HwSimUtils.getDisplayNameSource(sub) == 2
                        || (subId == 1 && HwSimUtils.isEsimForCardSecond()))
                && sub.getDisplayName() != null) {
            spn = sub.getDisplayName().toString();
        }

        return spn;
    }

    // Register SIM state receiver to notify card state change.
    public static BroadcastReceiver registerSimStateReceiver(
            Context context, SimStateCallback callback) {
        // The receiver is returned even when context is null, and in that case nothing is
        // registered; whoever registered it is responsible for unregistering it.
        BroadcastReceiver broadcastReceiver;
        synchronized (HwSimUtils.lock) {
            broadcastReceiver =
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent == null) {
                                return;
                            }

                            String action = intent.getAction();
                            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)
                                    || "android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                                // The callback is checked for null on each broadcast, so a
                                // receiver built with a null callback still registers and simply
                                // ignores events.
                                if (callback == null) {
                                    return;
                                }
                                // On multi-SIM devices both actions, airplane mode included, call
                                // onSimStateChanged with the slot extra, or with
                                // INVALID_SUBSCRIPTION_ID when the extra is absent; single-SIM
                                // devices call onAirplaneModeChanged for both actions.
                                if (LayoutUtils.isMultiSimEnabled()) {
                                    int slotId =
                                            SafeInterfaceUtils.getIntentIntExtra(
                                                    intent,
                                                    LayoutUtils.getSlotExtraKey(),
                                                    SubscriptionManager.INVALID_SUBSCRIPTION_ID);
                                    callback.onSimStateChanged(slotId);
                                } else {
                                    callback.onAirplaneModeChanged();
                                }
                            }
                        }
                    };
            IntentFilter intentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            if (context != null) {
                context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            }
        }
        return broadcastReceiver;
    }

    /**
     * updateVsimState
     */
    public static void updateVsimState() {
        // A SecurityException is logged and leaves the cache as it was, except when only the
        // second call throws: vsimOccupiedSubId is then already updated while vsimEnabled is not.
        try {
            vsimOccupiedSubId = HwTelephonyManager.getDefault().getVSimOccupiedSubId();
            vsimEnabled = HwTelephonyManager.getDefault().isVSimEnabled();
        } catch (SecurityException se) {
            CspLog.errorWithThrowable(
                    LOG_TAG, "SecurityException occurred when updateVirtualSimState:", se);
        }
    }

    /**
     * Accepts only 0 and 1, the two slots this class assumes throughout.
     */
    public static boolean isValidSlot(int slotIndex) {
        return slotIndex >= 0 && slotIndex < 2;
    }

    /**
     * Receives the events that registerSimStateReceiver translates; the int argument is the
     * broadcast's slot extra.
     */
    public interface SimStateCallback {
        void onSimStateChanged(int sub);

        void onAirplaneModeChanged();
    }
}
