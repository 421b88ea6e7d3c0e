package com.hihonor.mms.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.mms.util.HwCustUiUtils;

import java.util.Optional;

/**
 * HwCustRingToneAndVibrateSettings Customized interface
 *
 */
public class HwCustRingToneAndVibrateSettingsImpl extends
        HwCustRingToneAndVibrateSettings {

    /**
     * <p>
     * Get default setting of in-chat message tone
     * </p>
     *
     * @param context
     *            context
     * @return default setting
     */
    public boolean getDefaultInChatTone(Context context) {
        // A null context gives false, even though the stored default is true.
        if (context == null) {
            return false;
        }
        // A preference that has never been set reads as true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "pref_key_receive_in_chat_message_tone",
                true);
    }

    /**
     * <p>
     * Get default setting of out-chat message tone
     * </p>
     *
     * @param context
     *            context
     * @return default setting
     */
    public boolean getDefaultOutChatTone(Context context) {
        if (context == null) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_send_message_tone", true);
    }

    /**
     * <p>
     * Get default ring tone of send message
     * </p>
     *
     * @return default ring tone of send message
     */
    public Optional<Uri> getDefaultSentTone() {
        String pritoneString = HwCustUiUtils.getSentRingTone();
        // A null or empty setting gives an empty Optional; otherwise the string is parsed as a
        // URI.
        return TextUtils.isEmpty(pritoneString) ? Optional.empty()
                : Optional.ofNullable(Uri.parse(pritoneString));
    }

    /**
     * <p>
     * Get default ring tone of in-chat message
     * </p>
     *
     * @return default ring tone of in-chat message
     */
    public Optional<Uri> getInChatTone() {
        String prInChatTone = HwCustUiUtils.getInChatTone();
        return TextUtils.isEmpty(prInChatTone) ? Optional.empty()
                : Optional.ofNullable(Uri.parse(prInChatTone));
    }

    /**
     * Whether support set smart ringtone
     */
    public boolean isSmartRingtoneSupported() {
        return HwCustUiUtils.isSmartRingtoneSupported();
    }

    /**
     * <p>
     * Set default setting of in-chat message tone
     * </p>
     *
     * @param context
     *            context
     * @param checked
     *            default setting
     */
    public void setDefaultInChatTone(Context context, boolean checked) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The stored value is the opposite of checked, so after a setter call with true the getter
        // returns false.
        if (checked) {
            prefsEditor.putBoolean(
                    "pref_key_receive_in_chat_message_tone", false);
        } else {
            prefsEditor.putBoolean(
                    "pref_key_receive_in_chat_message_tone", true);
        }
        // commit writes to disk before returning, so the next read sees the new value.
        prefsEditor.commit();
    }

    /**
     * <p>
     * Set default setting of out-chat message tone
     * </p>
     *
     * @param context
     *            context
     * @param checked
     *            default setting
     */
    public void setDefaultOutChatTone(Context context, boolean checked) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // As for the in-chat tone, checked stores false.
        if (checked) {
            prefsEditor.putBoolean(
                    "pref_key_send_message_tone", false);
        } else {
            prefsEditor.putBoolean(
                    "pref_key_send_message_tone", true);
        }
        prefsEditor.commit();
    }

}
