/*
 * Default callback-number hooks: no length limit applies and no callback number counts as too
 * long.
 */
package com.android.mms.ui;

import com.hihonor.mms.util.CallbackNumberInfo;

public class HwCustTextSpanLinkingCache {

    public boolean isExceedLengthOfCallbackNumber (CallbackNumberInfo callbackInfo){
        return false;
    }

    public boolean isLimitMaxLengthOfCallbackNumber(){
        return false;
    }

}
