/*
 * Clears stored messages when a user space is removed, by invoking named methods on the MmsSms
 * content provider. On a user-removed broadcast whose id is a para space user, it removes that
 * space's messages, resets the saved unread SMS count to zero and stops. Otherwise, it proceeds
 * only if privacy mode is supported and the removed id matches the current user, or no current
 * user info is found. In that case it posts privacy-message removal to the main handler.
 */
package com.android.mms;

import localsearch.QueryUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.MainHandler;
import selleza.SelleZaManager;
import safe.util.SafeInterfaceUtils;

public class PrivacySpaceReceiver extends BroadcastReceiver {
    /**
     * Success is only logged; the unread count is reset to 0 even when the call returns no bundle
     * or reports failure.
     */
    private void removeAllParaSpaceMessage() {
        Bundle bundle = QueryUtils.callProvider(
                MmsApp.getApplication().getApplicationContext(),
                Telephony.MmsSms.CONTENT_URI,
                "method_remove_all_para_space_message",
                null, null);
        if (bundle != null) {
            boolean callResult = SafeInterfaceUtils.getBundleBoolean(bundle, "call_result");
            if (callResult) {
                CspLog.log("PrivacySpaceReceiver", "method_remove_all_privacy_message success");
            }
        }
        SelleZaManager.getInstance().saveUnreadSmsCount(
                MmsApp.getApplication().getApplicationContext(), 0);
    }

    /**
     * Mirrors the para-space removal but leaves the unread SMS count untouched.
     */
    public void removeAllPrivacyMessage() {
        Bundle bundle = QueryUtils.callProvider(
                MmsApp.getApplication().getApplicationContext(),
                Telephony.MmsSms.CONTENT_URI,
                "method_remove_all_privacy_message",
                null, null);
        if (bundle != null) {
            boolean callResult = SafeInterfaceUtils.getBundleBoolean(bundle, "call_result");
            if (callResult) {
                CspLog.log("PrivacySpaceReceiver", "method_remove_all_privacy_message success");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            CspLog.log("PrivacySpaceReceiver", "PrivacyModeReceiver onReceive return because of null intent!");
            return;
        }

        if ("android.intent.action.USER_REMOVED".equals(intent.getAction())) {
            // A missing extra yields -1, which is then tested as a para space id.
            int uId = SafeInterfaceUtils.getIntentIntExtra(intent, "android.intent.extra.user_handle", -1);
            // This check runs before the privacy-mode support check, so para space cleanup happens
            // even when privacy mode is unsupported.
            if (SelleZaManager.getInstance().isParaSpaceUserId(uId)) {
                removeAllParaSpaceMessage();
                return;
            }
        }

        if (!MmsConfig.isPrivacyModeSupported()) {
            CspLog.log("PrivacySpaceReceiver", "PrivacyModeReceiver check current not support privacy mode ro.cfg");
            return;
        }

        // The action is tested again because any other intent also reaches this point and must do
        // nothing.
        if ("android.intent.action.USER_REMOVED".equals(intent.getAction())) {
            int userInfoId = SafeInterfaceUtils.getIntentIntExtra(intent, "android.intent.extra.user_handle", -1);
            UserInfoEx info = LayoutUtils.getCurrentUserInfo(MmsApp.getApplication());
            // Null current user info counts as a match, so removal still runs.
            if (info == null || info.getUserInfoId() == userInfoId) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        removeAllPrivacyMessage();
                    }
                });
            }

        }
    }
}
