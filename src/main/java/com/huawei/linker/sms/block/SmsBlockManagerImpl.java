/*
 * Wraps a small cross-process protocol with an external content provider for blocking advertising
 * SMS, and keeps two tip-shown flags in a shared-preferences store. Each provider operation builds
 * a Bundle, calls ContentResolver.call with a method name under AUTHORITY, and reads back a RESULT
 * or switch values. Any thrown error or null reply is logged and becomes false or a silent return.
 * Support is read from an int meta-data entry of PHONE_MANAGER_PACKAGE. The guidance flows combine
 * the switch state from satisfyAdSmsBlockCondition with the stored flags, and a successful
 * block-list add schedules the global-switch guidance three seconds later.
 */
package com.huawei.linker.sms.block;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.huawei.linker.sms.block.utils.ContextUtils;
import com.huawei.linker.sms.block.utils.SpManager;
import com.huawei.linker.wrapper.R;

/**
 * 通过跨进程接口和systemmanager模块进行交互
 */
public class SmsBlockManagerImpl implements SmsBlockManager {
    private static final String TAG = "sms_block" + SmsBlockManagerImpl.class.getSimpleName();

    private static final String AUTHORITY = "com.huawei.systemmanager.AdvMsgBlockProvider";

    private static final String PHONE_MANAGER_PACKAGE = "com.huawei.systemmanager";

    private static final String GET_GLOBAL_BLOCK_AD_AND_SPAM_SMS_SWITCH_METHOD =
            "getGlobalBlockAdAndSpamSmsSwitch";

    private static final String CHECK_PHONE_NUM_BLOCK_FROM_AD_METHOD = "checkPhoneNumBlockFromAd";

    private static final String ADD_PHONE_NUM_AD_ITEM_METHOD = "addPhoneNumAdItem";

    private static final String REM_PHONE_NUM_FROM_AD_ITEM_METHOD = "removePhoneNumFromAdItem";

    private static final String GUID_GLOBAL_BLOCK_AD_SMS_TIP = "guidGlobalBlockSmsSwitchTip";

    private static final String OPEN_GLOBAL_BLOCK_AD_SMS_SWITCH_METHOD = "openGlobalBlockAdSmsSwitch";

    private static final String BUNDLE_KEY_GUID_CHANNEL = "GUID_CHANNEL";

    private static final String BUNDLE_KEY_RESULT = "RESULT";

    private static final String BUNDLE_KEY_PORT_TYPE = "TYPE";

    /**
     * Meta-data key read from PHONE_MANAGER_PACKAGE. Any value of zero or more means the feature
     * is supported.
     */
    private static final String META_DATA_ABILITY_KEY = "hwsystem_ad_sms_interception_ability";

    private static final String AD_BLOCK_PHONENUMBER_KEY = "BLOCK_PHONENUMBER";

    private static final String INTELL_BLOCK_SWITCH_KEY = "HARASS_MSG_BLOCK_INTELL";

    private static final String AD_BLOCK_SWITCH_KEY = "HARASS_MSG_ADVERTISE_BLOCK_SWITCH";

    /**
     * FAIL is the default for absent meta-data and absent results, so a missing value reads as
     * failure. SUCC is the RESULT that an add or remove must return to count as success.
     */
    private static final int FAIL = -1;
    private static final int SUCC = 0;

    /**
     * Sent under BUNDLE_KEY_PORT_TYPE with every add and remove request.
     */
    private static final int FIX_PORT = 0;

    /**
     * Sent under BUNDLE_KEY_GUID_CHANNEL when the global-switch guidance is requested.
     */
    private static final int SMS_PORT_CHANNEL = 1;

    /**
     * Switch values expected from the provider. The block condition holds only when intelligent
     * blocking is OPEN and ad blocking is CLOSE.
     */
    private static final int CLOSE = 0;
    private static final int OPEN = 1;

    private static final String KEY_SP_NAME = "sms_block";

    /**
     * Set only after the provider confirms the port guidance. Once true, it suppresses both
     * further guidance and the function tip.
     */
    private static final String KEY_PORT_SMS_BLOCK_TIP_SHOWN = "port_sms_block_tip_shown";

    /**
     * Set only through setSmsBlockFunctionHasShown. Once true, enableGlobalSmsAdFunctionTip
     * returns false.
     */
    private static final String KEY_SMS_BLOCK_FUNCTION_TIP_SHOWN =
            "sms_block_function_tip_shown";

    /**
     * Volatile so that the double-checked locking in newInstance publishes a fully constructed
     * instance.
     */
    private static volatile SmsBlockManager sInstance;

    private SpManager mSp;

    private SmsBlockManagerImpl() {
    }

    /**
     * Stores the context in ContextUtils. Every provider call later reads its context from there,
     * not from this object.
     */
    private SmsBlockManagerImpl(Context context) {
        ContextUtils.initApplicationContext(context);
        mSp = new SpManager(context, KEY_SP_NAME);
    }

    /**
     * The first caller's context wins. Later calls return the existing instance and ignore their
     * argument.
     */
    static SmsBlockManager newInstance(Context context) {
        if (sInstance == null) {
            synchronized (SmsBlockManager.class) {
                if (sInstance == null) {
                    sInstance = new SmsBlockManagerImpl(context);
                }
            }
        }

        return sInstance;
    }

    @Override
    public boolean isSupportSmsAdBlock() {
        Context appContext = ContextUtils.getApplicationContext();
        if (appContext == null) {
            Log.w(TAG, "context is null, supportSmsAdBlock fail");
            return false;
        }

        // Stays FAIL if the package is absent or reading its meta-data throws, including when
        // there is no meta-data bundle. Only a value of 0 or more returns true: meta-data 2 gives
        // true, and a missing key gives false.
        int abilityVer = FAIL;
        try {
            PackageManager packageManager = appContext.getPackageManager();

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    PHONE_MANAGER_PACKAGE, PackageManager.GET_META_DATA);
            abilityVer = applicationInfo.metaData.getInt(META_DATA_ABILITY_KEY, FAIL);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "not found hwSystem app");
        } catch (Throwable e) {
            Log.w(TAG, "get Feature exception");
        }
        Log.i(TAG, "abilityVer: " + abilityVer);

        return abilityVer > FAIL;
    }

    @Override
    public boolean isAddedAdSmsBlockList(String phoneNum) {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, isAddedAdSmsBlockList return false");
            return false;
        }

        // The number is sent under AD_BLOCK_PHONENUMBER_KEY, and a boolean RESULT is read back.
        Bundle sendBundle = new Bundle();
        sendBundle.putString(AD_BLOCK_PHONENUMBER_KEY, phoneNum);

        Bundle resultBundle = null;
        try {
            resultBundle = context.getContentResolver().call(Uri.parse("content://" + AUTHORITY),
                    CHECK_PHONE_NUM_BLOCK_FROM_AD_METHOD, "", sendBundle);
        } catch (Throwable e) {
            Log.w(TAG, "call " + CHECK_PHONE_NUM_BLOCK_FROM_AD_METHOD + " exception");
        }

        // A failed call and a number that is not on the list both return false, so callers cannot
        // tell them apart.
        if (resultBundle == null) {
            Log.w(TAG, "resultBundle is null");
            return false;
        }

        return resultBundle.getBoolean(BUNDLE_KEY_RESULT, false);
    }

    @Override
    public boolean enablePortSmsAdBlock() {
        if (ContextUtils.getApplicationContext() == null) {
            Log.w(TAG, "context is null, enablePortSmsAdBlockTip false");
            return false;
        }

        // Unlike enableGlobalSmsAdFunctionTip, no stored tip flag is checked here. The result
        // depends only on support and the current switch state.
        if (!isSupportSmsAdBlock()) {
            Log.i(TAG, "not support port ad block feature");
            return false;
        }

        return satisfyAdSmsBlockCondition();
    }

    @Override
    public boolean enableGlobalSmsAdFunctionTip() {
        if (ContextUtils.getApplicationContext() == null) {
            Log.w(TAG, "context is null, enableGlobalSmsAdFunctionTip false");
            return false;
        }

        // The preference checks run before the package-manager lookup and the provider call, so a
        // tip that was already handled costs no cross-process work.
        if (hasPortSmsBlockGuided()) {
            Log.i(TAG, "port sms block tip has guided, return false");
            return false;
        }

        if (hasGlobalSmsBlockFunctionTipShown()) {
            Log.i(TAG, "global sms block function tip has guided, return false");
            return false;
        }

        if (!isSupportSmsAdBlock()) {
            Log.i(TAG, "not support ad block feature");
            return false;
        }

        return satisfyAdSmsBlockCondition();
    }

    @Override
    public void guidOpenGlobalAdSmsBlockSwitch(int portType) {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, guid fail");
            return;
        }

        // Once a success has been recorded, this returns before any provider call is made.
        if (hasPortSmsBlockGuided()) {
            Log.i(TAG, "port sms block tip shown");
            return;
        }

        Bundle sendBundle = new Bundle();
        sendBundle.putInt(BUNDLE_KEY_GUID_CHANNEL, SMS_PORT_CHANNEL);

        Bundle resultBundle = null;
        try {
            resultBundle = context.getContentResolver().call(Uri.parse("content://" + AUTHORITY),
                    GUID_GLOBAL_BLOCK_AD_SMS_TIP, "", sendBundle);
        } catch (Exception e) {
            Log.w(TAG, "guidOpenGlobalAdSmsBlockSwitch fail");
        }

        if (resultBundle == null) {
            Log.w(TAG, "resultBundle is null");
            return;
        }

        // The flag is stored only on a true RESULT, so a failed or null reply leaves guidance
        // available for a later call.
        boolean result = resultBundle.getBoolean(BUNDLE_KEY_RESULT, false);
        if (result) {
            Log.i(TAG, "guid global block ad sms tip by port success");
            setPortSmsBlockTipHasGuided();
        } else {
            Log.w(TAG, "guid global block ad sms tip by port fail");
        }
    }

    @Override
    public void handleAdSmsBlockList(boolean addToBlockList, String phoneNumber, Context context) {
        // This context is used only for the toasts. The provider calls read the context held by
        // ContextUtils.
        if (context == null) {
            Log.w(TAG, "context is null, handleAdSmsBlockList fail");
            return;
        }

        // A failed lookup returns false. An add request therefore goes on to the add call even if
        // the membership check itself failed, while a remove request stops at the next check with
        // the failure toast.
        boolean hasAddedAdSmsBlockList = isAddedAdSmsBlockList(phoneNumber);
        // Adding a number that is already listed, or removing one that is not, shows the matching
        // failure toast and sends nothing to the provider.
        if (addToBlockList && hasAddedAdSmsBlockList) {
            Log.i(TAG, "has added to ad sms blockList, do not need add again");
            Toast.makeText(context, R.string.set_port_ad_sms_block_list_fail, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (!addToBlockList && !hasAddedAdSmsBlockList) {
            Log.i(TAG, "has not in ad sms blockList, do not need remove");
            Toast.makeText(context, R.string.cancel_port_ad_sms_block_list_fail,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (addToBlockList) {
            if (addPhoneNumToAdSmsBlockList(phoneNumber)) {
                Toast toast = Toast.makeText(context, R.string.set_port_ad_sms_block_list_succ,
                        Toast.LENGTH_SHORT);
                toast.show();
                // After 3000 ms on the main looper, the success toast is cancelled and the
                // global-switch guidance is requested. That request does nothing if guidance has
                // already succeeded.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    toast.cancel();
                    guidOpenGlobalAdSmsBlockSwitch(SMS_PORT_CHANNEL);
                }, 3000);
            } else {
                Toast.makeText(context, R.string.set_port_ad_sms_block_list_fail,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (removePhoneNumFromAdBlockList(phoneNumber)) {
                Toast.makeText(context, R.string.cancel_port_ad_sms_block_list_succ,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.cancel_port_ad_sms_block_list_fail,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean turnOnAdSmsBlockSwitch() {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, turnOnAdSmsBlockSwitch fail");
            return false;
        }

        Bundle resultBundle = null;
        try {
            // An empty request Bundle is sent, and the boolean RESULT reports whether the switch
            // was turned on.
            resultBundle = context.getContentResolver().call(Uri.parse("content://" + AUTHORITY),
                    OPEN_GLOBAL_BLOCK_AD_SMS_SWITCH_METHOD, "",
                    new Bundle());
        } catch (Throwable e) {
            Log.w(TAG, "turnOnAdSmsBlockSwitch fail");
        }

        if (resultBundle == null) {
            Log.w(TAG, "resultBundle is null, removePhoneNumFromAdBlockList fail");
            return false;
        }

        return resultBundle.getBoolean(BUNDLE_KEY_RESULT, false);
    }

    @Override
    public void setSmsBlockFunctionHasShown() {
        mSp.putBoolean(KEY_SMS_BLOCK_FUNCTION_TIP_SHOWN, true);
    }

    private boolean satisfyAdSmsBlockCondition() {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, satisfyGuidGlobalAdSmsBlock false");
            return false;
        }

        Bundle sendBundle = new Bundle();
        // Both switch keys are sent with empty string values, and the reply must carry both as
        // ints.
        sendBundle.putString(AD_BLOCK_SWITCH_KEY, "");
        sendBundle.putString(INTELL_BLOCK_SWITCH_KEY, "");

        Bundle resultBundle = null;
        try {
            resultBundle = context.getContentResolver().call(Uri.parse("content://" + AUTHORITY),
                    GET_GLOBAL_BLOCK_AD_AND_SPAM_SMS_SWITCH_METHOD, "", sendBundle);
        } catch (Throwable e) {
            Log.w(TAG, "call " + GET_GLOBAL_BLOCK_AD_AND_SPAM_SMS_SWITCH_METHOD + " exception");
        }

        if (resultBundle == null) {
            Log.w(TAG, "result bundle is null");
            return false;
        }

        // A reply that lacks either key counts as not satisfied.
        if (!resultBundle.containsKey(INTELL_BLOCK_SWITCH_KEY) || !resultBundle
                .containsKey(AD_BLOCK_SWITCH_KEY)) {
            Log.w(TAG, "not contains key");
            return false;
        }

        int intellBlockSwitch = resultBundle.getInt(INTELL_BLOCK_SWITCH_KEY, FAIL);
        int adSmsBlockSwitch = resultBundle.getInt(AD_BLOCK_SWITCH_KEY, FAIL);
        Log.i(TAG, "intell block switch: " + intellBlockSwitch + "adSmsBlock switch:"
                + adSmsBlockSwitch);

        // True only when intelligent blocking is on and ad blocking is still off. Intelligent 1
        // with ad 0 gives true, and intelligent 1 with ad 1 gives false. A value stored as a
        // non-int reads as FAIL and gives false.
        return intellBlockSwitch == OPEN && adSmsBlockSwitch == CLOSE;
    }

    private boolean hasPortSmsBlockGuided() {
        return mSp.getBoolean(KEY_PORT_SMS_BLOCK_TIP_SHOWN, false);
    }

    private boolean hasGlobalSmsBlockFunctionTipShown() {
        return mSp.getBoolean(KEY_SMS_BLOCK_FUNCTION_TIP_SHOWN, false);
    }

    private void setPortSmsBlockTipHasGuided() {
        mSp.putBoolean(KEY_PORT_SMS_BLOCK_TIP_SHOWN, true);
    }

    private boolean addPhoneNumToAdSmsBlockList(String phoneNum) {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, addPhoneNumToAdSmsBlockList fail");
            return false;
        }

        // FIX_PORT is always sent as the port type. Success requires RESULT to equal SUCC: RESULT
        // 0 gives true, while a missing RESULT reads as FAIL (-1) and gives false.
        Bundle itemBundle = new Bundle();
        itemBundle.putString(AD_BLOCK_PHONENUMBER_KEY, phoneNum);
        itemBundle.putInt(BUNDLE_KEY_PORT_TYPE, FIX_PORT);

        Bundle resultBundle = null;
        try {
            resultBundle = context.getContentResolver().call(Uri.parse("content://" + AUTHORITY),
                    ADD_PHONE_NUM_AD_ITEM_METHOD, "", itemBundle);
        } catch (Throwable e) {
            Log.w(TAG, "addPhoneNumToAdSmsBlockList exception");
        }

        if (resultBundle == null) {
            Log.w(TAG, "resultBundle is null, addPhoneNumToAdSmsBlockList fail");
            return false;
        }

        return resultBundle.getInt(BUNDLE_KEY_RESULT, FAIL) == SUCC;
    }

    private boolean removePhoneNumFromAdBlockList(String phoneNum) {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, removePhoneNumFromAdBlockList fail");
            return false;
        }

        // Same request shape and RESULT check as the add call; only the provider method differs.
        Bundle itemBundle = new Bundle();
        itemBundle.putString(AD_BLOCK_PHONENUMBER_KEY, phoneNum);
        itemBundle.putInt(BUNDLE_KEY_PORT_TYPE, FIX_PORT);

        Bundle resultBundle = null;
        try {
            resultBundle = context.getContentResolver().call(Uri.parse("content://" + AUTHORITY),
                    REM_PHONE_NUM_FROM_AD_ITEM_METHOD, "", itemBundle);
        } catch (Throwable e) {
            Log.w(TAG, "removePhoneNumFromAdBlockList exception");
        }

        if (resultBundle == null) {
            Log.w(TAG, "resultBundle is null, removePhoneNumFromAdBlockList fail");
            return false;
        }

        return resultBundle.getInt(BUNDLE_KEY_RESULT, FAIL) == SUCC;
    }
}
