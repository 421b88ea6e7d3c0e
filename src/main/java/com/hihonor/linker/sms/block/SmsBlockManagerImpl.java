/*
 * Implements SmsBlockManager by forwarding each request through ContentResolver.call to the
 * external provider at AUTHORITY. Two "already shown" flags are kept in the KEY_SP_NAME preference
 * store through SpManager. One shared instance comes from newInstance, whose constructor hands the
 * context to ContextUtils; every method later reads the application context back from there and
 * gives up, returning false or nothing, when it is null. Each provider call builds a request
 * Bundle, swallows call failures, and treats a null reply as failure. A reply without the RESULT
 * key reads as its default, which is failure too.
 */
package com.hihonor.linker.sms.block;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.hihonor.linker.R;
import com.hihonor.linker.sms.block.utils.ContextUtils;
import com.hihonor.linker.sms.block.utils.SpManager;

/**
 * SMS blocking implementation class
 */
public class SmsBlockManagerImpl implements SmsBlockManager {
    private static final String TAG = "sms_blockSmsBlockManagerImpl";
    private static final String KEY_SP_NAME = "sms_block";
    private static final String KEY_SMS_BLOCK_FUNCTION_TIP_SHOWN = "sms_block_function_tip_shown";
    private static final String KEY_PORT_SMS_BLOCK_TIP_SHOWN = "port_sms_block_tip_shown";
    private static final String CHECK_PHONE_NUM_BLOCK_FROM_AD_METHOD = "checkPhoneNumBlockFromAd";
    private static final String ADD_PHONE_NUM_AD_ITEM_METHOD = "addPhoneNumAdItem";
    private static final String REM_PHONE_NUM_FROM_AD_ITEM_METHOD = "removePhoneNumFromAdItem";
    private static final String GET_GLOBAL_BLOCK_AD_AND_SPAM_SMS_SWITCH_METHOD = "getGlobalBlockAdAndSpamSmsSwitch";
    private static final String OPEN_GLOBAL_BLOCK_AD_SMS_SWITCH_METHOD = "openGlobalBlockAdSmsSwitch";
    private static final String GUID_GLOBAL_BLOCK_AD_SMS_TIP = "guidGlobalBlockSmsSwitchTip";
    private static final String AUTHORITY = "content://com.hihonor.systemmanager.AdvMsgBlockProvider";
    private static final String AD_BLOCK_PHONENUMBER_KEY = "BLOCK_PHONENUMBER";
    private static final String AD_BLOCK_SWITCH_KEY = "HARASS_MSG_ADVERTISE_BLOCK_SWITCH";
    private static final String INTELL_BLOCK_SWITCH_KEY = "HARASS_MSG_BLOCK_INTELL";
    private static final String BUNDLE_KEY_PORT_TYPE = "TYPE";
    private static final String BUNDLE_KEY_RESULT = "RESULT";
    private static final String BUNDLE_KEY_GUID_CHANNEL = "GUID_CHANNEL";
    /**
     * Sent as the TYPE value with every add and remove request.
     */
    private static final int FIX_PORT = 0;
    private static final String META_DATA_ABILITY_KEY = "hwsystem_ad_sms_interception_ability";
    private static final String PHONE_MANAGER_PACKAGE = "com.hihonor.systemmanager";
    /**
     * SUCC and FAIL are compared with the integer RESULT of add and remove. OPEN and CLOSE are
     * compared with the switch values read by satisfyAdSmsBlockCondition.
     */
    private static final int FAIL = -1;
    private static final int SUCC = 0;
    private static final int OPEN = 1;
    private static final int CLOSE = 0;
    /**
     * Sent as GUID_CHANNEL in every guide request.
     */
    private static int SMS_PORT_CHANNEL = 1;

    /**
     * Volatile so the double-checked locking in newInstance publishes a fully built object to
     * other threads.
     */
    private static volatile SmsBlockManager sInstance;
    private SpManager mSp;

    /**
     * Records the context in ContextUtils, which every later method reads instead of holding a
     * context of its own.
     */
    private SmsBlockManagerImpl(Context context) {
        ContextUtils.initApplicationContext(context);
        mSp = new SpManager(context, KEY_SP_NAME);
    }

    private boolean hasGlobalSmsBlockFunctionTipShown() {
        return mSp.getBoolean(KEY_SMS_BLOCK_FUNCTION_TIP_SHOWN, false);
    }

    private boolean hasPortSmsBlockGuided() {
        return mSp.getBoolean(KEY_PORT_SMS_BLOCK_TIP_SHOWN, false);
    }

    /**
     * the static method of building the SmsBlockManagerImpl
     *
     * @param context the context
     * @return SmsBlockManagerImpl instance
     */
    static SmsBlockManager newInstance(Context context) {
        // Only the first caller's context is used; later calls with another context get the
        // existing instance unchanged.
        if (sInstance == null) {
            synchronized (SmsBlockManager.class) {
                if (sInstance == null) {
                    sInstance = new SmsBlockManagerImpl(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * add the telephone number to the ad sms intercept list
     *
     * @param phoneNum the telephone number
     * @return true-add success, false-add fail
     */
    private boolean addPhoneNumToAdSmsBlockList(String phoneNum) {
        // Asks the provider to add the number; its reply must carry an integer RESULT.
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, addPhoneNumToAdSmsBlockList fail");
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AD_BLOCK_PHONENUMBER_KEY, phoneNum);
        bundle.putInt(BUNDLE_KEY_PORT_TYPE, FIX_PORT);
        Bundle result = null;
        try {
            result = context.getContentResolver().call(Uri.parse(AUTHORITY),
                    ADD_PHONE_NUM_AD_ITEM_METHOD, "", bundle);
        } catch (Throwable e) {
            Log.w(TAG, "addPhoneNumToAdSmsBlockList exception");
        }
        if (result == null) {
            Log.w(TAG, "resultBundle is null, addPhoneNumToAdSmsBlockList fail");
            return false;
        }
        // Only an explicit 0 counts as success; a missing RESULT defaults to FAIL (-1) and gives
        // false.
        return result.getInt(BUNDLE_KEY_RESULT, FAIL) == SUCC;
    }

    /**
     * remove the telephone number from the ad sms intercept list
     *
     * @param phoneNum the telephone number
     * @return true-remove success, false-remove fail
     */
    private boolean removePhoneNumFromAdBlockList(String phoneNum) {
        // Mirrors addPhoneNumToAdSmsBlockList, using the remove method name and the same request
        // fields.
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, removePhoneNumFromAdBlockList fail");
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AD_BLOCK_PHONENUMBER_KEY, phoneNum);
        bundle.putInt(BUNDLE_KEY_PORT_TYPE, FIX_PORT);
        Bundle result = null;
        try {
            result = context.getContentResolver().call(Uri.parse(AUTHORITY),
                    REM_PHONE_NUM_FROM_AD_ITEM_METHOD, "", bundle);
        } catch (Throwable e) {
            Log.w(TAG, "removePhoneNumFromAdBlockList exception");
        }
        if (result == null) {
            Log.w(TAG, "resultBundle is null, removePhoneNumFromAdBlockList fail");
            return false;
        }
        return result.getInt(BUNDLE_KEY_RESULT, FAIL) == SUCC;
    }

    /**
     * Reads both global switches from the provider; the request carries the two keys with empty
     * values.
     */
    private boolean satisfyAdSmsBlockCondition() {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, satisfyGuidGlobalAdSmsBlock false");
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AD_BLOCK_SWITCH_KEY, "");
        bundle.putString(INTELL_BLOCK_SWITCH_KEY, "");
        Bundle result = null;
        try {
            result = context.getContentResolver().call(Uri.parse(AUTHORITY),
                    GET_GLOBAL_BLOCK_AD_AND_SPAM_SMS_SWITCH_METHOD, "", bundle);
        } catch (Throwable e) {
            Log.w(TAG, "call getGlobalBlockAdAndSpamSmsSwitch exception");
        }
        if (result == null) {
            Log.w(TAG, "result bundle is null");
            return false;
        }
        // The check needs both keys; if either is absent, the result is false without reading
        // them.
        if (!result.containsKey(INTELL_BLOCK_SWITCH_KEY)
                || !result.containsKey(AD_BLOCK_SWITCH_KEY)) {
            Log.w(TAG, "not contains key");
            return false;
        }
        int intellBlockSwitch = result.getInt(INTELL_BLOCK_SWITCH_KEY, FAIL);
        int adSmsBlockSwitch = result.getInt(AD_BLOCK_SWITCH_KEY, FAIL);
        Log.i(TAG, "intell block switch: " + intellBlockSwitch + "adSmsBlock switch:" + adSmsBlockSwitch);
        // True only when intelligent blocking is on and ad blocking is off. For example, intell=1
        // and ad=0 gives true, intell=1 and ad=1 gives false, and a non-int value reads as -1 and
        // gives false.
        return intellBlockSwitch == OPEN && adSmsBlockSwitch == CLOSE;
    }

    /**
     * Once set, guidOpenGlobalAdSmsBlockSwitch and enableGlobalSmsAdFunctionTip both return early
     * from then on.
     */
    private void setPortSmsBlockTipHasGuided() {
        mSp.putBoolean(KEY_PORT_SMS_BLOCK_TIP_SHOWN, true);
    }

    /***
     * enable global block ad sms function through port
     *
     * @return true - support   false - not support
     */
    @Override
    public boolean enableGlobalSmsAdFunctionTip() {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, enableGlobalSmsAdFunctionTip false");
            return false;
        }
        // The local flag checks run before the package lookup and the provider call, so a tip
        // already shown costs no calls to other processes.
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

    /***
     * enable port ad sms block function through port
     *
     * @return true - support   false - not support
     */
    @Override
    public boolean enablePortSmsAdBlock() {
        // Unlike enableGlobalSmsAdFunctionTip, this ignores both shown flags, so it can stay true
        // after the tips have been shown.
        if (ContextUtils.getApplicationContext() == null) {
            Log.w(TAG, "context is null, enablePortSmsAdBlockTip false");
            return false;
        }
        if (!isSupportSmsAdBlock()) {
            Log.i(TAG, "not support port ad block feature");
            return false;
        }
        return satisfyAdSmsBlockCondition();
    }

    /**
     * guid open global block ad sms
     *
     * @param channel from where
     */
    @Override
    public void guidOpenGlobalAdSmsBlockSwitch(int channel) {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, guid fail");
            return;
        }
        // Nothing here clears this flag, so after one successful guide the provider is never asked
        // again.
        if (hasPortSmsBlockGuided()) {
            Log.i(TAG, "port sms block tip shown");
            return;
        }
        Bundle bundle = new Bundle();
        // The request always carries SMS_PORT_CHANNEL as the channel.
        bundle.putInt(BUNDLE_KEY_GUID_CHANNEL, SMS_PORT_CHANNEL);
        Bundle result = null;
        try {
            result = context.getContentResolver().call(Uri.parse(AUTHORITY),
                    GUID_GLOBAL_BLOCK_AD_SMS_TIP, "", bundle);
        } catch (Exception e) {
            Log.w(TAG, "guidOpenGlobalAdSmsBlockSwitch fail");
        }
        if (result == null) {
            Log.w(TAG, "resultBundle is null");
            return;
        }
        // The reply is a boolean RESULT; a failed or missing result leaves the flag unset, so a
        // later call tries again.
        if (result.getBoolean(BUNDLE_KEY_RESULT, false)) {
            Log.i(TAG, "guid global block ad sms tip by port success");
            setPortSmsBlockTipHasGuided();
        } else {
            Log.w(TAG, "guid global block ad sms tip by port fail");
        }
    }

    /**
     * handleAdSmsBlock blocking function, such as add the telephone number to the ad intercept list,
     * or remove the telephone number to the ad intercept list
     *
     * @param isAdd     true means add and false means remove
     * @param phoneNum  the telephone number
     * @param activency current activity
     */
    @Override
    public void handleAdSmsBlockList(boolean isAdd, String phoneNum, Context activency) {
        // The given context is used only for toasts; a null one stops the work before any provider
        // call.
        if (activency == null) {
            Log.w(TAG, "context is null, handleAdSmsBlockList fail");
            return;
        }
        // The check runs first because a repeated add or an unneeded remove is reported with the
        // failure toast and skips the provider. For example, isAdd=true with the number already
        // listed shows the add-failure toast. A failed check reads as not listed, so an add still
        // goes ahead.
        boolean isExist = isAddedAdSmsBlockList(phoneNum);
        if (isAdd && isExist) {
            Log.i(TAG, "has added to ad sms blockList, do not need add again");
            Toast.makeText(activency, R.string.set_port_ad_sms_block_list_fail, Toast.LENGTH_SHORT).show();
            return;
        } else if (!isAdd && !isExist) {
            Log.i(TAG, "has not in ad sms blockList, do not need remove");
            Toast.makeText(activency, R.string.cancel_port_ad_sms_block_list_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isAdd) {
            if (addPhoneNumToAdSmsBlockList(phoneNum)) {
                Toast toast = Toast.makeText(activency, R.string.set_port_ad_sms_block_list_succ, Toast.LENGTH_SHORT);
                toast.show();
                // Posted on the main looper so it runs on the UI thread whatever thread called.
                // After 3000 ms the success toast is cancelled and the guide request follows,
                // which returns early if it was already guided.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    toast.cancel();
                    guidOpenGlobalAdSmsBlockSwitch(SMS_PORT_CHANNEL);
                }, 3000L);
            } else {
                Toast.makeText(activency, R.string.set_port_ad_sms_block_list_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (removePhoneNumFromAdBlockList(phoneNum)) {
                Toast.makeText(activency, R.string.cancel_port_ad_sms_block_list_succ, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activency, R.string.cancel_port_ad_sms_block_list_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * whether the telephone number is added to the ad sms blocking list
     *
     * @param phoneNum the telephone number
     */
    @Override
    public boolean isAddedAdSmsBlockList(String phoneNum) {
        // Asks the provider whether the number is listed; the request carries only the number, not
        // the TYPE value.
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, isAddedAdSmsBlockList return false");
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AD_BLOCK_PHONENUMBER_KEY, phoneNum);
        Bundle resultBundle = null;
        try {
            resultBundle = context.getContentResolver().call(Uri.parse(AUTHORITY),
                    CHECK_PHONE_NUM_BLOCK_FROM_AD_METHOD, "", bundle);
        } catch (Throwable e) {
            Log.w(TAG, "call checkPhoneNumBlockFromAd exception");
        }
        if (resultBundle == null) {
            Log.w(TAG, "resultBundle is null");
            return false;
        }
        // A reply without a boolean RESULT reads as false, the same as "not listed".
        return resultBundle.getBoolean(BUNDLE_KEY_RESULT, false);
    }

    /***
     * whether support ad sms block feature
     *
     * @return true - support   false - not support
     */
    @Override
    public boolean isSupportSmsAdBlock() {
        // Support is read from an integer meta-data entry in the manifest of the
        // PHONE_MANAGER_PACKAGE app.
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, supportSmsAdBlock fail");
            return false;
        }
        int abilityVer = -1;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    PHONE_MANAGER_PACKAGE, PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // If that app has no meta-data, metaData is null and the throw is caught below,
            // leaving abilityVer at -1.
            abilityVer = metaData.getInt(META_DATA_ABILITY_KEY, abilityVer);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "not found hwSystem app");
        } catch (Throwable e) {
            Log.w(TAG, "get Feature exception");
        }
        Log.i(TAG, "abilityVer: " + abilityVer);
        // Any value of 0 or more counts as support. For example, 0 gives true, and a missing app
        // or key leaves -1 and gives false.
        return abilityVer > -1;
    }

    /***
     * set Sms Block FunctionTipShown
     */
    @Override
    public void setSmsBlockFunctionHasShown() {
        // After this, enableGlobalSmsAdFunctionTip always returns false, since nothing here resets
        // the flag.
        mSp.putBoolean(KEY_SMS_BLOCK_FUNCTION_TIP_SHOWN, true);
    }

    /**
     * open global block ad sms switch
     *
     * @return true-turn on success, false-turn on fail
     */
    @Override
    public boolean turnOnAdSmsBlockSwitch() {
        // Sends an empty request; unlike add and remove, the provider replies with a boolean
        // RESULT, and a missing one reads as false.
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "context is null, turnOnAdSmsBlockSwitch fail");
            return false;
        }
        Bundle result = null;
        try {
            result = context.getContentResolver().call(Uri.parse(AUTHORITY),
                    OPEN_GLOBAL_BLOCK_AD_SMS_SWITCH_METHOD, "", new Bundle());
        } catch (Throwable e) {
            Log.w(TAG, "turnOnAdSmsBlockSwitch fail");
        }
        if (result == null) {
            Log.w(TAG, "resultBundle is null, removePhoneNumFromAdBlockList fail");
            return false;
        }
        return result.getBoolean(BUNDLE_KEY_RESULT, false);
    }
}
