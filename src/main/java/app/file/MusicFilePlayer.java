/*
 * Plays one audio attachment at a time, with all state in static fields so that every caller
 * shares one MediaPlayer. togglePlay either stops the message already playing, or stops whatever
 * else plays, asks for transient audio focus and starts the new one. Each end of playback
 * (stopPlayback, the completion listener and the failure path in startPlayback) releases the
 * player and resets the shared state. The play or stop icon on the row's image view follows these
 * steps, and losing audio focus also stops playback.
 */
package app.file;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import java.io.IOException;

public class MusicFilePlayer {
    private static MediaPlayer mediaPlayer;
    /**
     * -1 means nothing is playing, and resetPlayerState puts it back to that.
     */
    private static long playingMessageId = -1;
    private static HwImageView playingView;
    /**
     * Whether playingView uses the incoming style, so the matching play icon can be restored on it
     * later.
     */
    private static boolean playingFlag;
    private static AudioManager audioManager;
    private static AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A transient loss and a full loss both stop playback and give focus up. Other
            // changes, such as regaining focus, are only logged.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                stopPlayback();
                if (audioManager != null) {
                    audioManager.abandonAudioFocus(this);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    stopPlayback();
                    if (audioManager != null) {
                        audioManager.abandonAudioFocus(this);
                    }
            } else {
                // do nothing
                CspLog.error("RcsMusicFilePlayHelper", "No matched focus type, do nothing");
            }
        }
    };

    private static void abandonAudioFocus() {
        AudioManager manager = getAudioManager();
        manager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Package-visible wrappers that the completion listener calls.
     */
    static void clearPlayerState() {
        resetPlayerState();
    }

    static void releaseFocus() {
        abandonAudioFocus();
    }

    private static AudioManager getAudioManager() {
        if (audioManager == null) {
            // Fetched once from the application context and cached in the static field.
            audioManager = MmsApp.getApplication().getApplicationContext().getSystemService(AudioManager.class);
        }

        return audioManager;
    }

    public static long getPlayingMessageId() {
        return playingMessageId;
    }

    public static boolean togglePlay(Context context, Uri uri, long messageId, final HwImageView view, final boolean inComingView) {
        if (context == null || uri == null || view  == null) {
            return false;
        }
        // A second tap on the row that is playing acts as stop and returns true.
        if (messageId == playingMessageId) {
            stopPlayback();
            CspLog.info("RcsMusicFilePlayHelper", "play click playing music, stop it. messageId : " + messageId);
            view.setImageResource(RcsUtils.getPlayIconResId(inComingView));
            view.setContentDescription(MmsApp.getApplication().getString(R.string.play));
            return true;
        }

        //stop old music firstly
        if (playingView != null) {
            // Restores the previous row's icon with that row's own incoming flag, not the one
            // passed in.
            playingView.setImageResource(RcsUtils.getPlayIconResId(playingFlag));
            playingView.setContentDescription(MmsApp.getApplication().getString(R.string.play));
            playingView = null;
        }
        stopPlayback();
        requestAudioFocus();
        CspLog.info("RcsMusicFilePlayHelper", "play messageId : " + messageId);
        StatisticalHelper.reportIncrementCount(context, 2605);
        return startPlayback(context, uri, messageId, view, inComingView);
    }

    private static boolean startPlayback(Context context, Uri uri, long messageId, final HwImageView view, final boolean inComingView) {
        // On the togglePlay path, stopPlayback has just set this to null, so each play gets a
        // fresh player.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {

            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    view.setImageResource(RcsUtils.getStopIconResId(inComingView));
                    view.setContentDescription(MmsApp.getApplication().getString(R.string.music_stop));
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // When playback ends on its own, the row gets the play icon back, the player
                    // is released, and the shared state and focus are cleared, so the next
                    // togglePlay starts from nothing.
                    view.setImageResource(RcsUtils.getPlayIconResId(inComingView));
                    view.setContentDescription(MmsApp.getApplication().getString(R.string.play));
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    clearPlayerState();
                    releaseFocus();
                }
            });
            // prepare() loads the source synchronously on the calling thread. The playing state is
            // recorded only after start succeeds.
            mediaPlayer.prepare();
            mediaPlayer.start();
            playingMessageId = messageId;
            playingView = view;
            playingFlag = inComingView;
            return true;
        } catch (IOException | RuntimeException e) {
            // A failure in setting the source, preparing or starting releases the player, clears
            // the state, gives up focus and returns false.
            mediaPlayer.release();
            resetPlayerState();
            abandonAudioFocus();
            CspLog.error("RcsMusicFilePlayHelper", "play IOException");
        }

        return false;
    }

    private static void resetPlayerState() {
        mediaPlayer = null;
        playingMessageId = -1;
        playingView = null;
        playingFlag = false;
    }

    private static void requestAudioFocus() {
        AudioManager manager = getAudioManager();
        // Asks for transient gain on the music stream. Focus changes are delivered to the listener
        // above.
        manager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void stopPlayback() {
        // Stops and releases the shared player, restores the play icon on its row and gives focus
        // back. It also runs when nothing is playing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (playingView != null) {
            playingView.setImageResource(RcsUtils.getPlayIconResId(playingFlag));
        }
        abandonAudioFocus();
        resetPlayerState();
    }
}
