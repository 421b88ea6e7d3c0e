package com.hihonor.linker.sms.block;

import android.content.Context;

/**
 * SMS blocking interface
 */
public interface SmsBlockManager {
    /**
     * get the instance of SmsBlockManager
     *
     * @param context the context
     * @return SmsBlockManager instance
     */
    static SmsBlockManager getInstance(Context context) {
        // Every call returns one shared instance, created on first use. Only the first call's
        // context reaches the constructor, and later contexts are ignored.
        return SmsBlockManagerImpl.newInstance(context);
    }

    /**
     * whether to enable ad sms blocking function
     *
     * @return enable-true   disable-false
     */
    boolean enablePortSmsAdBlock();

    /**
     * whether to enable global sms block function tip
     *
     * @return enable-true   disable-false
     */
    boolean enableGlobalSmsAdFunctionTip();

    /**
     * guid open global block ad sms
     *
     * @param from from where
     */
    void guidOpenGlobalAdSmsBlockSwitch(int from);

    /**
     * handleAdSmsBlock blocking function, such as add the telephone number to the ad intercept list,
     * or remove the telephone number to the ad intercept list
     *
     * @param isAdd     true means add and false means remove
     * @param phoneNum  the telephone number
     * @param activency current activity
     */
    void handleAdSmsBlockList(boolean isAdd, String phoneNum, Context activency);

    /**
     * whether the telephone number is added to the ad sms blocking list
     *
     * @param phoneNum the telephone number
     * @return added-true   not added-false
     */
    boolean isAddedAdSmsBlockList(String phoneNum);

    /***
     * whether support ad sms block feature
     *
     * @return true - support   false - not support
     */
    boolean isSupportSmsAdBlock();

    /***
     * set Sms Block FunctionTipShown
     */
    void setSmsBlockFunctionHasShown();

    /**
     * open global block ad sms switch
     *
     * @return true-turn on success, false-turn on fail
     */
    boolean turnOnAdSmsBlockSwitch();
}
