/*
 * Turns the per-card message vibration settings in Settings.Secure into haptic pattern names, and
 * tells whether the device should vibrate while ringing. The two card getters read their own
 * setting keys and share toHapticPattern for the mapping. isVibrateWhenRinging combines the
 * AudioManager ringer mode with a separate secure setting.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.hihonor.cspcommon.CspLog;

import java.util.Optional;

/**
 * Vibrator helper class.
 */
public class VibratorHelper {
    /**
     * An unset setting maps to type1 and a known value to its own pattern, but any unrecognized
     * value gives an empty Optional, so callers get no pattern rather than the default one.
     */
    private static Optional<String> toHapticPattern(String uri) {
        String hapticPattern = null;
        if (uri == null) {
            // An unset setting takes the haptic pattern of the default "standard_vibrator" value.
            return Optional.ofNullable("haptic.pattern.type1");
        }
        switch (uri) {
            case "standard_vibrator":
                hapticPattern = "haptic.pattern.type1";
                break;
            case "standard_vibrator_steamwhistle":
                hapticPattern = "haptic.pattern.type2";
                break;
            case "standard_vibrator_flicker":
                hapticPattern = "haptic.pattern.type3";
                break;
            case "standard_vibrator_ticking":
                hapticPattern = "haptic.pattern.type4";
                break;
            case "standard_vibrator_dance":
                hapticPattern = "haptic.pattern.type5";
                break;
            case "standard_vibrator_knock":
                hapticPattern = "haptic.pattern.type6";
                break;
            case "standard_vibrator_woodpecker":
                hapticPattern = "haptic.pattern.type7";
                break;
            case "standard_vibrator_emergency":
                hapticPattern = "haptic.pattern.type8";
                break;
            default:
                break;
        }
        return Optional.ofNullable(hapticPattern);
    }

    /**
     * Get Vibrator Pattern of card1 setting.
     *
     * @param context context
     * @return Optional<String>
     */
    public static Optional<String> getCard1VibratorPattern(Context context) {
        if (context == null) {
            // A null context yields an empty Optional, the same result as an unrecognized setting
            // value.
            return Optional.ofNullable(null);
        }
        String uri =
                Settings.Secure.getString(
                        context.getContentResolver(), "message_vibrator_card1");
        return toHapticPattern(uri);
    }

    /**
     * Get Vibrator Pattern of card2 setting.
     *
     * @param context context
     * @return Optional<String>
     */
    public static Optional<String> getCard2VibratorPattern(Context context) {
        if (context == null) {
            return Optional.ofNullable(null);
        }
        String uri =
                Settings.Secure.getString(
                        context.getContentResolver(), "message_vibrator_card2");
        return toHapticPattern(uri);
    }

    /**
     * True only when the ringer is not silent and hn_vibrate_when_ringing is exactly 1: normal
     * ringer with the setting 0 gives false, and vibrate mode with 1 gives true. A null context or
     * a service that is not an AudioManager gives false.
     */
    public static boolean isVibrateWhenRinging(Context context) {
        if (context == null) {
            return false;
        }
        Object audioService = context.getSystemService(Context.AUDIO_SERVICE);
        if (audioService instanceof AudioManager) {
            int audioFlag = ((AudioManager) audioService).getRingerMode();
            int vibratetype = -1;
            try {
                // getInt without a default throws when the key is absent, and that case is logged
                // and treated as off.
                vibratetype =
                        Settings.Secure.getInt(
                                context.getContentResolver(), "hn_vibrate_when_ringing");
            } catch (Settings.SettingNotFoundException e) {
                CspLog.error("VibratorHelper :: ", "get vibrate when ringing type failed");
                return false;
            }
            return audioFlag != AudioManager.RINGER_MODE_SILENT
                    && vibratetype == 1;
        }
        return false;
    }
}
