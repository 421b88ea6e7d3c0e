package app.file;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;

import java.io.IOException;

/**
 * The length of the sound or video of a chat's file, given by its path or its uri.
 */
public class RcsUtils {
    private static final String TAG = "RcsUtils";
    private static final int UNKNOWN = -1;

    /** Whether the text is a content or file uri rather than a path. */
    public static boolean isUriString(String path) {
        return !TextUtils.isEmpty(path) && (path.startsWith("content://") || path.startsWith("file://"));
    }

    /** The length in milliseconds of the media at the uri, or -1. */
    public static int getDurationFromUri(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(MmsApp.getApplication(), uri);
            return durationOf(retriever);
        } catch (RuntimeException e) {
            CspLog.w(TAG, "getDurationFromUri: the media cannot be read");
            return UNKNOWN;
        } finally {
            release(retriever);
        }
    }

    /** The length in milliseconds of the media in the file, or -1. */
    public static int getDurationFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return UNKNOWN;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return durationOf(retriever);
        } catch (RuntimeException e) {
            CspLog.w(TAG, "getDurationFromPath: the media cannot be read");
            return UNKNOWN;
        } finally {
            release(retriever);
        }
    }

    private static int durationOf(MediaMetadataRetriever retriever) {
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return duration == null ? UNKNOWN : Integer.parseInt(duration);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            CspLog.w(TAG, "the media reader cannot be released");
        }
    }

    /**
     * Play icon of a music file message: the received-bubble icon for an incoming message, the
     * sent-bubble one for an outgoing message.
     */
    public static int getPlayIconResId(boolean incoming) {
        return incoming ? com.hihonor.mms.R.drawable.ic_rcs_message_play_recv
                : com.hihonor.mms.R.drawable.ic_rcs_message_play_send;
    }

    /** Stop (pause) icon shown while a music file message plays. */
    public static int getStopIconResId(boolean incoming) {
        return incoming ? com.hihonor.mms.R.drawable.ic_rcs_message_pause_recv
                : com.hihonor.mms.R.drawable.ic_rcs_message_pause_send;
    }
}
