/*
 * Plays the user's chosen send tone after a message is sent. It does so only when smart ringtones
 * are supported and a non-null context is given. The default ringtones are refreshed first, then
 * the default shared preferences decide what plays. The send-tone switch defaults to on, and
 * nothing plays when the stored tone URI is missing or empty.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.mms.util.HwCustUiUtils;

public class HwCustUpdateUserBehaviorImpl extends HwCustUpdateUserBehavior {
    private static final String MMS = "Mms";
    private static final String SEND = "send";
    private static final String SMS = "Sms";
    private static final String TAG = "HwCustUpdateUserBehaviorImpl";

    @Override
    public void playSentSuccessTone(Context context) {
        if (HwCustUiUtils.isSmartRingtoneSupported() && context != null) {
            HwCustUiUtils.updateDefaultRingTones(context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.getBoolean("pref_key_send_message_tone", true)) {
                String sendtone = prefs.getString("pref_key_send_message_tone_uri", null);
                if (!TextUtils.isEmpty(sendtone)) {
                    HwCustUiUtils.playTone(context, Uri.parse(sendtone));
                }
            }
        }
    }
}
