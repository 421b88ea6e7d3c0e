package fileloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;

import java.io.File;

/**
 * Shows a video just recorded for a group chat before it is sent: it plays at once, "send" hands
 * its path ("file_path") back to the conversation, "cancel" drops it.
 */
public class VideoPreviewFragment extends BaseComposeFragment {
    private static final String TAG = "VideoPreviewFragment";

    private VideoView videoView;

    private String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        filePath = intent == null ? null : intent.getStringExtra("file_path");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rcs_video_preview_fragment, container, false);
        videoView = root.findViewById(R.id.video_preview);
        root.findViewById(R.id.video_preview_cancel).setOnClickListener(v -> finishWithResult(false));
        root.findViewById(R.id.video_preview_send).setOnClickListener(v -> finishWithResult(true));
        if (TextUtils.isEmpty(filePath)) {
            CspLog.w(TAG, "no video to preview");
        } else if (videoView != null) {
            videoView.setMediaController(new MediaController(getActivity()));
            videoView.setVideoURI(Uri.fromFile(new File(filePath)));
            videoView.setOnPreparedListener(player -> videoView.start());
        }
        return root;
    }

    @Override
    public void onPause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        finishWithResult(false);
        return true;
    }

    public String getFilePath() {
        return filePath;
    }

    /** Closes the preview; with send the conversation gets the video's path to send it. */
    public void finishWithResult(boolean send) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (send && !TextUtils.isEmpty(filePath)) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("file_path", filePath));
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
        activity.finish();
    }
}
