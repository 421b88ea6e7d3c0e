/*
 * Gates RCS instant messaging behind the global RCS switch: one check asks the background RCS
 * profile whether a single recipient can receive IM, and another hands a message to the background
 * RCS transaction.
 */
package com.android.rcs.ui;

import android.content.Context;

import com.android.mms.ui.PreferenceUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;

public class RcsImHelper {

    public boolean isRcsImAvailable(String[] recipients) {
        if (!RcsSwitch.Companion.isRcsEnabled()) {
            return false;
        }
        // Only a list of exactly one recipient can qualify; null, empty or group lists return
        // false.
        if (recipients != null && recipients.length == 1 && FeatureManager.getBackgroundRcsProfile() != null) {
            // Any exception from the profile is logged and answered as false.
            try {
                if (FeatureManager.getBackgroundRcsProfile().isImAvailable(recipients[0])) {
                    return true;
                }
            } catch (IndexOutOfBoundsException e) {
                CspLog.d("RcsNoConfirmationSendService", "out of bounds exception");
            } catch (Exception e) {
                CspLog.d("RcsNoConfirmationSendService", "isCanSendIm error");
            }
        }
        return false;
    }

    public void preSendIm(String dest, String text, Context ctx) {
        if (!RcsSwitch.Companion.isRcsEnabled()) {
            return;
        }
        // The cancel-send preference decides whether the message gets an expiry.
        boolean isNeedExpire = PreferenceUtils.isCancelSendEnable(ctx);
        FeatureManager.getBackgroundRcsTransaction().preSendImMessage(ctx, dest, text, isNeedExpire);
    }
}
