package app.fileloader;

import android.app.Fragment;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

import java.io.File;
import java.io.IOException;

import app.rcs.api.FileTransferCallback;

/**
 * The voice message button of a compose screen: the send button switches between sending text
 * (view 3), offering voice (view 1) and recording (view 2). In recording view the audio button
 * records while it is held and hands the recording to the listener when it is let go. The view and
 * the send state of a file being sent are shared by the screens.
 */
public class SendController implements FileTransferCallback {
    public static final int VIEW_VOICE = 1;
    public static final int VIEW_RECORD = 2;
    public static final int VIEW_SEND = 3;

    private static final String TAG = "SendController";

    private static int currentView = VIEW_SEND;

    private static int sendState;

    /** Told when a voice message was recorded. */
    public interface OnRecordedListener {
        void onRecorded(Uri audio);
    }

    private final Fragment host;

    private View sendButton;

    private HwButton audioButton;

    private MediaRecorder recorder;

    private File recording;

    private OnRecordedListener recordedListener;

    public SendController() {
        this(null);
    }

    public SendController(Fragment host) {
        this.host = host;
    }

    public static void setMode(int view) {
        currentView = view;
    }

    public static void setCurrentView(int view) {
        currentView = view;
    }

    /** The state of the file being sent: 1 queued, 2 sending, 3 sent, 0 none. */
    public static void setSendState(int state) {
        sendState = state;
    }

    public int getMode() {
        return currentView;
    }

    public int getCurrentView() {
        return currentView;
    }

    public int getInputMode() {
        return currentView;
    }

    public int getButtonMode() {
        return currentView;
    }

    public int getState() {
        return sendState;
    }

    /**
     * Switches between offering voice and recording.
     *
     * @return whether the view changed (it does not in send view)
     */
    public boolean switchMode() {
        if (currentView == VIEW_VOICE) {
            currentView = VIEW_RECORD;
            return true;
        }
        if (currentView == VIEW_RECORD) {
            stopRecording(false);
            currentView = VIEW_VOICE;
            return true;
        }
        return false;
    }

    public boolean switchView() {
        return switchMode();
    }

    /** The icon of the send button in the current view, else the one given. */
    public int resolveIcon(int iconResId) {
        if (currentView == VIEW_VOICE) {
            return R.drawable.ic_rcs_voice_icon;
        }
        if (currentView == VIEW_RECORD) {
            return R.drawable.rcs_audio_key_board;
        }
        return iconResId;
    }

    public int getIconResource(int iconResId) {
        return resolveIcon(iconResId);
    }

    /** Outside send view the button switches views, so it can always be tapped. */
    public boolean resolveClickable(boolean clickable) {
        return clickable || currentView != VIEW_SEND;
    }

    public void setAudioButton(HwButton button) {
        audioButton = button;
        if (button != null) {
            button.setOnTouchListener(this::onAudioTouch);
        }
    }

    public void bindButton(View button) {
        sendButton = button;
    }

    public void attachSendButton(View button) {
        bindButton(button);
    }

    public View getSendButton() {
        return sendButton;
    }

    public void setOnRecordedListener(OnRecordedListener listener) {
        recordedListener = listener;
    }

    /** The recording view shows the audio button in place of the editor. */
    public void onEnterRecordMode() {
        currentView = VIEW_RECORD;
        if (audioButton != null) {
            audioButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPanelShowing() {
        return audioButton != null && audioButton.getVisibility() == View.VISIBLE;
    }

    private boolean onAudioTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRecording(view.getContext());
                return true;
            case MotionEvent.ACTION_UP:
                stopRecording(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                return true;
            default:
                return false;
        }
    }

    private void startRecording(Context context) {
        if (recorder != null) {
            return;
        }
        recording = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        MediaRecorder mediaRecorder = new MediaRecorder(context);
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recording);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recorder = mediaRecorder;
        } catch (IOException | RuntimeException e) {
            CspLog.w(TAG, "cannot record: " + e.getMessage());
            mediaRecorder.release();
        }
    }

    /** Stops recording; a recording kept goes to the listener. */
    private void stopRecording(boolean keep) {
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        if (mediaRecorder == null) {
            return;
        }
        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        mediaRecorder.release();
        if (keep && recorded && recordedListener != null && recording != null) {
            recordedListener.onRecorded(Uri.fromFile(recording));
        } else if (recording != null && !recording.delete()) {
            CspLog.w(TAG, "cannot delete the recording");
        }
    }

    /** The screen goes to the background: a recording in progress is dropped. */
    public void pause() {
        stopRecording(false);
    }

    public void release() {
        pause();
        audioButton = null;
        sendButton = null;
    }

    @Override
    public void onTransferProgress(int status) {
        setSendState(status);
    }

    @Override
    public void onTransferError(String sender, String errorMsg) {
        CspLog.w(TAG, "sending the voice message failed: " + errorMsg);
        setSendState(0);
    }

    /** The screen the controller belongs to, if any. */
    public Fragment getHost() {
        return host;
    }
}
