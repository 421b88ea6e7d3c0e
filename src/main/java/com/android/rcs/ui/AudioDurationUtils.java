package com.android.rcs.ui;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.rcs.api.RcsCommonConfig;

import com.hihonor.cspcommon.CspLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Durations of audio files (voice messages), in milliseconds, read once per file and kept until
 * the conversation screen clears them; -1 when a file cannot be read.
 */
public final class AudioDurationUtils {
    private static final String TAG = "AudioDurationUtils";

    private static final Map<String, Integer> DURATIONS = new ConcurrentHashMap<>();

    private AudioDurationUtils() {
    }

    /** The duration of the file, read from its path, else from its uri. */
    public static int getAudioDuration(Context context, File file, Uri uri) {
        if (file != null && file.exists()) {
            return getDuration(context, file);
        }
        if (context == null || uri == null) {
            return -1;
        }
        return DURATIONS.computeIfAbsent(uri.toString(), key -> read(context, null, uri));
    }

    public static int getDuration(Context context, File file) {
        if (file == null) {
            return -1;
        }
        return DURATIONS.computeIfAbsent(file.getAbsolutePath(), key -> read(context, file, null));
    }

    /** The duration of a file just recorded: read afresh, as a recording may reuse a path. */
    public static int getDurationMs(Context context, File file) {
        if (file == null) {
            return -1;
        }
        int duration = read(context, file, null);
        DURATIONS.put(file.getAbsolutePath(), duration);
        return duration;
    }

    public static void clear() {
        DURATIONS.clear();
    }

    /** Whether RCS messages can be used: the feature is on and there is a SIM card ready. */
    public static boolean isRcsSettingEnabled(TelephonyManager telephonyManager, Context context) {
        return context != null && RcsCommonConfig.isRcsFeatureEnabled() && telephonyManager != null
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private static int read(Context context, File file, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (file != null) {
                retriever.setDataSource(file.getAbsolutePath());
            } else {
                retriever.setDataSource(context, uri);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value) ? -1 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            CspLog.w(TAG, "the duration can't be read: " + e.getMessage());
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                CspLog.w(TAG, "release failed");
            }
        }
    }
}
