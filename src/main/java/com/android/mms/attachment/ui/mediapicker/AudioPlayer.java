package com.android.mms.attachment.ui.mediapicker;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.hihonor.cspcommon.CspLog;

import java.io.File;
import java.io.IOException;

/**
 * Plays a voice message, animating its speaker icon while it plays, and is the base of the voice
 * recorder. One voice message plays at a time in the app: its id is kept while it plays.
 */
public class AudioPlayer {
    /** Guards the shared player and recorder. */
    protected static final Object STATIC_LOCK = new Object();

    /** The states of the recorder: 0 idle, 1 recording. */
    protected static final int STATE_IDLE = 0;

    private static final String TAG = "AudioPlayer";

    private static final int MSG_PROGRESS = 100;

    private static final long PROGRESS_INTERVAL = 1000L;

    private static long playingAudioId = -1L;

    /** The icon animated while the message plays. */
    public ImageView animationView;

    /** The id of the voice message (its file transfer). */
    public long audioId = -1L;

    protected final Context context;

    /** The file being recorded. */
    protected File outputFile;

    protected long startTime;

    /** The length of the last recording, in milliseconds. */
    protected int duration;

    /** Ticks every second (message 100) while recording, for the progress shown. */
    protected final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MSG_PROGRESS) {
            onProgress(System.currentTimeMillis() - startTime);
            msg.getTarget().sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL);
            return true;
        }
        return false;
    });

    private MediaPlayer player;

    private String dataPath;

    private Uri dataUri;

    private int animationResource;

    private int state = STATE_IDLE;

    private int error;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The id of the voice message playing now, -1 when none plays. */
    public static long getPlayingAudioId() {
        return playingAudioId;
    }

    public void setAnimationResource(int resId) {
        animationResource = resId;
    }

    /** The file to play: its path, or its uri when the path cannot be read. */
    public void setDataSource(String path, Uri uri) {
        dataPath = path;
        dataUri = uri;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Plays the message from its start; another message playing stops. */
    public void play() {
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            if (dataPath != null && new File(dataPath).canRead()) {
                mediaPlayer.setDataSource(dataPath);
            } else if (dataUri != null) {
                mediaPlayer.setDataSource(context, dataUri);
            } else {
                mediaPlayer.release();
                return;
            }
            mediaPlayer.setOnCompletionListener(done -> stop());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            CspLog.w(TAG, "cannot play: " + e.getMessage());
            mediaPlayer.release();
            return;
        }
        player = mediaPlayer;
        playingAudioId = audioId;
        startAnimation();
    }

    public void stop() {
        MediaPlayer mediaPlayer = player;
        player = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                CspLog.w(TAG, "stop: not playing");
            }
            mediaPlayer.release();
        }
        if (playingAudioId == audioId) {
            playingAudioId = -1L;
        }
        resetAnimation();
    }

    /** The icon shows the animation of playing. */
    public void startAnimation() {
        if (animationView == null || animationResource == 0) {
            return;
        }
        animationView.setImageResource(animationResource);
        Drawable drawable = animationView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /** The icon stands still at its first frame. */
    public void resetAnimation() {
        if (animationView == null) {
            return;
        }
        Drawable drawable = animationView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
            ((AnimationDrawable) drawable).selectDrawable(0);
        }
    }

    // ---------------------------------------------------------------- recording

    protected int getState() {
        return state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    /** A new recording starts clean: idle and without an error. */
    protected void resetState() {
        state = STATE_IDLE;
        error = 0;
    }

    /** The last error of the recorder: 2 the recording could not be written, 5 no microphone. */
    public int getError() {
        return error;
    }

    protected void setError(int error) {
        this.error = error;
        state = STATE_IDLE;
    }

    /** Whether the phone can record (it has a microphone). */
    protected boolean isAvailable() {
        return context.getPackageManager().hasSystemFeature("android.hardware.microphone");
    }

    /** A new empty file in the cache for a recording, with the extension given. */
    protected File createFile(Context ctx, String extension) {
        Context base = ctx == null ? context : ctx;
        String suffix = extension == null || extension.startsWith(".") ? extension : "." + extension;
        try {
            return File.createTempFile("record_", suffix, base.getCacheDir());
        } catch (IOException e) {
            CspLog.w(TAG, "cannot create the recording file");
            return null;
        }
    }

    /** Told every second of a recording with the time recorded. */
    protected void onProgress(long elapsedMs) {
        SearchResultAdapter.get().setElapsed(elapsedMs);
    }

    /**
     * Starts recording; the recorders built on this one record.
     *
     * @param realCostMs the time already recorded when a recording is continued
     * @param progress the progress already shown when a recording is continued
     */
    public void startRecording(int channelId, String seq, Context ctx, long realCostMs, int progress) {
        setError(5);
    }

    public void stopRecording(Context ctx) {
        handler.removeMessages(MSG_PROGRESS);
        setState(STATE_IDLE);
    }

    /** The length of the last recording, in milliseconds. */
    public int getDuration() {
        return duration;
    }

    /** The recording, or null before one was made. */
    public Uri getFileUri() {
        return outputFile == null ? null : Uri.fromFile(outputFile);
    }

    /**
     * The recording in progress, shared by the screens: its file, the time recorded before it was
     * continued, the progress shown, and when it started.
     */
    protected static final class SearchResultAdapter {
        private static final SearchResultAdapter INSTANCE = new SearchResultAdapter();

        private File source;
        private long realCostMs;
        private int progress;
        private long startTime;
        private long elapsed;

        static SearchResultAdapter get() {
            return INSTANCE;
        }

        synchronized void clear() {
            source = null;
            realCostMs = 0L;
            progress = 0;
            startTime = 0L;
            elapsed = 0L;
        }

        synchronized void setSource(File file, long costMs, int progressShown) {
            source = file;
            realCostMs = costMs;
            progress = progressShown;
        }

        synchronized void setStartTime(long time) {
            startTime = time;
        }

        synchronized void setElapsed(long elapsedMs) {
            elapsed = elapsedMs;
        }

        /** The time recorded in all, the part before the recording was continued included. */
        synchronized long getTotalMs() {
            return realCostMs + elapsed;
        }
    }
}
