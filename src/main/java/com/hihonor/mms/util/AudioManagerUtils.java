package com.hihonor.mms.util;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.hihonor.cspcommon.CspLog;

/**
 * Caches the AudioManager in a static field on first use. After that the Context argument is
 * ignored by both focus methods.
 */
public class AudioManagerUtils {
    private static AudioManager audioManager = null;
    /**
     * A single listener instance is kept so that abandonAudioFocus passes the same object that
     * requested focus. AudioManager matches an abandon to its request by this listener.
     */
    private static AudioManager.OnAudioFocusChangeListener focusListener =
            focusChange -> onAudioFocusChange(focusChange);

    /**
     * requestAudioFocus
     *
     * @param ctx Context
     * @param durationHint int
     * @return int
     */
    public static int requestAudioFocus(Context ctx, int durationHint) {
        if (audioManager != null) {
            // STREAM_MUSIC goes in the stream position, and durationHint in the focus-duration
            // position of requestAudioFocus.
            return audioManager.requestAudioFocus(
                    focusListener, AudioManager.STREAM_MUSIC, durationHint);
        } else {
            if (ctx == null) {
                CspLog.error("AudioManagerUtils", "requestAudioManagerFocus context is null.");
                // Returns -1 so a missing context can be told apart from AUDIOFOCUS_REQUEST_FAILED
                // (0) and AUDIOFOCUS_REQUEST_GRANTED (1).
                return -1;
            }
            audioManager = ctx.getSystemService(AudioManager.class);
            return audioManager.requestAudioFocus(
                    focusListener, AudioManager.STREAM_MUSIC, durationHint);
        }
    }

    /**
     * abandonAudioFocus
     *
     * @param ctx Context
     * @return int
     */
    public static int abandonAudioFocus(Context ctx) {
        if (audioManager != null) {
            return audioManager.abandonAudioFocus(focusListener);
        } else {
            if (ctx == null) {
                CspLog.error("AudioManagerUtils", "abandonAudioFocus context is null.");
                return -1;
            }
            audioManager = ctx.getSystemService(AudioManager.class);
            return audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * Focus changes are only logged. Losing focus does not pause or stop anything here.
     */
    private static void onAudioFocusChange(int focusChange) {
        CspLog.debugFormat("AudioManagerUtils", "focusChange: %{public}s.", focusChange);
    }

    /**
     * isTelephonyCalling
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isTelephonyCalling(Context context) {
        if (context == null) {
            CspLog.error("AudioManagerUtils", "isTelephonyCalling context is null.");
            return false;
        }
        int callState = context.getSystemService(TelephonyManager.class).getCallState();
        CspLog.infoFormat("AudioManagerUtils", "callState %{public}s.", callState);
        // Both a ringing call and an active call count as calling. Only CALL_STATE_IDLE returns
        // false.
        return callState == TelephonyManager.CALL_STATE_RINGING
                || callState == TelephonyManager.CALL_STATE_OFFHOOK;
    }
}
