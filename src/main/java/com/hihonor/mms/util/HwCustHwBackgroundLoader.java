/*
 * Every method here does nothing. The void methods leave the given context or intent untouched,
 * and getMmsParams returns an empty string.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.content.Intent;

public class HwCustHwBackgroundLoader {
    public void refreshDeliveryReportsSettings(Context activity) {
    }

    public void refreshParameterSettings() {
    }

    public void setForbidMmsConfigs(int forbidMmsConfigs, Context context) {
    }

    /**
     * Returns an empty string rather than null, so callers can use the result without a null
     * check.
     */
    public String getMmsParams() {
        return "";
    }

    public void refreshRecipientLimitSettings(Intent intent) {
    }

    /**
     * Registers nothing, so unRegisterChangeFollowFlagReceiver has nothing to remove.
     */
    public void registerChangeFollowFlagReceiver(Context context) {
    }

    public void unRegisterChangeFollowFlagReceiver(Context context) {
    }

    public void refreshReplyReadReportsSettings(Context activity) {
    }

    public void refreshReadReportsSettings(Context activity) {
    }
}
