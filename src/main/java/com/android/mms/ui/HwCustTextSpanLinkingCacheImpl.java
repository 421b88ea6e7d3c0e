/*
 * Applies an optional maximum length to callback numbers, read once from a system property when
 * the class loads. A limit is active only when the property is positive.
 */
package com.android.mms.ui;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.mms.util.CallbackNumberInfo;

public class HwCustTextSpanLinkingCacheImpl extends HwCustTextSpanLinkingCache {
    /**
     * Defaults to 0 when the property is unset, in which case no limit is reported.
     */
    private static final int MAX_LEN_CALLBACK_NUMBER
            = SystemPropertiesEx.getInt("ro.config.hn_max_callback_num", 0);

    /**
     * Only type 1 entries are measured, as end minus start. With a limit of 10, start 5 and end 17
     * give 12, which exceeds it.
     */
    @Override
    public boolean isExceedLengthOfCallbackNumber(CallbackNumberInfo callbackInfo) {
        boolean isExceedLen = false;
        if (callbackInfo != null) {
            if (1 == callbackInfo.getType()) {
                int start = callbackInfo.getStart();
                int end = callbackInfo.getEnd();
                int len = end - start;
                isExceedLen = (len > MAX_LEN_CALLBACK_NUMBER);
            }
        }

        return isExceedLen;
    }

    @Override
    public boolean isLimitMaxLengthOfCallbackNumber() {
        return (MAX_LEN_CALLBACK_NUMBER > 0);
    }

}
