/*
 * Default settings: tone preferences read as false, no tone URIs, smart ringtone unsupported, and
 * the setters do nothing; the Impl subclass overrides each.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.net.Uri;

import java.util.Optional;

/**
 * HwCustRingToneAndVibrateSettings Customized interface
 *
 */
public class HwCustRingToneAndVibrateSettings {

    public boolean getDefaultInChatTone(Context context) {
        return false;
    }

    public boolean getDefaultOutChatTone(Context context) {
        return false;
    }

    public Optional<Uri> getDefaultSentTone() {
        return Optional.empty();
    }

    public Optional<Uri> getInChatTone() {
        return Optional.empty();
    }

    public boolean isSmartRingtoneSupported() {
        return false;
    }

    public void setDefaultInChatTone(Context context, boolean checked) {
    }

    public void setDefaultOutChatTone(Context context, boolean checked) {
    }
}
