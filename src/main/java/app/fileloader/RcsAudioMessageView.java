/*
 * Drives the audio bubble for one RCS file-transfer message inside a details view. bindView finds
 * the send or receive widgets, hides the other pair and creates an AudioPlayer for the message's
 * file. The message's isAutoDownload flag picks the side used throughout, and its attachment
 * status decides the receiving, failed and unread states. handleAudioClick and handleAudioTap
 * toggle playback and mark unread audio as read, and updateDurationView sizes the bubble and
 * writes its mm:ss text. bindView must run first, because the player, progress bar, icon and label
 * stay null until it does.
 */
package app.fileloader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.mms.MmsApp;
import com.android.mms.attachment.ui.mediapicker.AudioPlayer;
import com.android.mms.ui.LayoutUtils;
import com.android.rcs.ui.AudioDurationUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.rcs.ui.FileTransMessage;
import com.hihonor.rcs.ui.RcsRoundProgressBar;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.io.File;
import java.util.Locale;

import app.rcs3.FeatureFlags;
import rcs.filetrans.RcsFileTransMessageData;
import app.file.DimensionUtils;

public class RcsAudioMessageView {
    private static final String TAG = "RcsVoiceMessage";

    private Context context;
    /**
     * Null until bindView runs; every view field below is looked up from it.
     */
    private View audioView;

    private HwTextView durationText;
    private RcsRoundProgressBar progressBar;
    private HwImageView imageView;

    private RcsFileTransMessageData message;
    /**
     * Created once per instance in bindView and reused on later binds; the click and tap handlers
     * dereference it, so they need a prior bindView.
     */
    private AudioPlayer audioPlayer = null;

    private double ratio = 0.5;

    public RcsAudioMessageView(@NonNull Context context, @NonNull RcsFileTransMessageData message) {
        this.context = context;
        this.message = message;
    }

    /**
     * 判断消息是否处于接收中
     *
     * @return 是否处于接收中
     */
    public boolean isReceiving() {
        // Counts as receiving when the message is not auto-download and its status is neither 1002
        // nor 1020, so any other status, 1001 included, counts; updateViewState lets the failed
        // flag win over it.
        if (message == null) {
            return false;
        } else if (!message.isAutoDownload()
                && message.getAttachmentStatus() != 1002
                && message.getAttachmentStatus() != 1020) {
            return true;
        }
        return false;
    }

    public View getAudioView() {
        return audioView;
    }

    /**
     * 获取音频时长
     */
    public int getDuration() {
        File file = message.getFile();
        // Reads the length from the file or its URI through AudioDurationUtils; updateDurationView
        // treats the result as milliseconds.
        return AudioDurationUtils.getAudioDuration(context, file, message.getFileUri());
    }

    public CharSequence getContentDescription() {
        // Returns empty text instead of null while no view has been bound.
        return null != audioView ? audioView.getContentDescription() : "";
    }

    /**
     * 绑定视图
     *
     * @param detailsDialogView 视图
     */
    public void bindView(@NonNull View detailsDialogView) {
        detailsDialogView.setVisibility(View.VISIBLE);
        audioView = detailsDialogView.findViewById(R.id.audio_view);
        audioView.setVisibility(View.VISIBLE);
        HwTextView audioDurationSend = audioView.findViewById(R.id.rcs_audio_anima_duration_send);
        HwImageView animaImageViewSend = audioView.findViewById(R.id.rcs_audio_anima_image_view_send);
        HwTextView audioDurationRecv = audioView.findViewById(R.id.rcs_audio_anima_duration_receiver);
        HwImageView animaImageViewReceiver = audioView.findViewById(R.id.rcs_audio_anima_image_view_receiver);
        // Theme-resource mode swaps every icon and animation drawable for its _theme variant, both
        // here and when the player is created.
        boolean needChangeUi = LayoutUtils.useThemeResources(context.getResources());

        if (animaImageViewReceiver != null) {
            animaImageViewReceiver.setBackgroundResource(
                    needChangeUi ? R.drawable.anim_audio_play_receiver_03_theme : R.drawable.anim_audio_play_receiver_03);
        }

        if (animaImageViewSend != null) {
            animaImageViewSend.setBackgroundResource(
                    needChangeUi ? R.drawable.anim_audio_play_send_03_theme : R.drawable.anim_audio_play_send_03);
        }
        if (message.isAutoDownload()) {/* 消息方向右边 */
            audioDurationSend.setTextColor(
                    context.getResources().getColor(LayoutUtils.useOnlineThemeColor(context)
                            ? R.color.custom_text_oline_theme_rtl_color
                            : R.color.messaeg_pop_text_color_send_rcs_theme_adapter, context.getTheme()));
            durationText = audioDurationSend;
            imageView = animaImageViewSend;

            // The unused pair is hidden so only one label and icon show; unlike the null-checked
            // background calls above, these calls need all four views to exist in the layout.
            audioDurationRecv.setVisibility(View.GONE);
            animaImageViewReceiver.setVisibility(View.GONE);
        } else {
            audioDurationRecv
                    .setTextColor(context.getResources().getColor(LayoutUtils.useOnlineThemeColor(context)
                            ? R.color.custom_text_oline_theme_rtl_color
                            : R.color.text_color_primary, context.getTheme()));
            durationText = audioDurationRecv;
            imageView = animaImageViewReceiver;

            audioDurationSend.setVisibility(View.GONE);
            animaImageViewSend.setVisibility(View.GONE);
        }

        progressBar = audioView.findViewById(R.id.round_progress_bar);

        // Failed means not auto-download with status 1001; the flag makes updateViewState show the
        // bare icon instead of a spinner.
        boolean receiveFailed =
                !message.isAutoDownload() && message.getAttachmentStatus() == 1001;
        boolean isReceving = isReceiving();
        // Runs only after progressBar is looked up, because updateViewState returns at its null
        // check and changes nothing while any of its three views is null.
        updateViewState(isReceving, receiveFailed, message.isExists());

        /*判断Player是否为空*/
        if (audioPlayer == null) {
            // The data source is set only on the first bind; both handlers set it again right
            // before each play.
            audioPlayer = new AudioPlayer(MmsApp.getApplication().getApplicationContext());

            audioPlayer.animationView = imageView;
            int res = message.isAutoDownload()
                    ? needChangeUi ? R.drawable.anim_audio_play_send_theme : R.drawable.anim_audio_play_send
                    : needChangeUi ? R.drawable.anim_audio_play_receiver_theme : R.drawable.anim_audio_play_receiver;
            audioPlayer.setAnimationResource(res);
            String path = message.getFilePath();
            audioPlayer.setDataSource(path, message.getFileUri());
        }
        // The id is refreshed on every bind so it can be matched against the globally playing id,
        // which restarts the animation on a rebound view for audio that is still playing.
        audioPlayer.audioId = message.getFileTransId();
        audioPlayer.resetAnimation();
        if (AudioPlayer.getPlayingAudioId() == audioPlayer.audioId) {
            audioPlayer.startAnimation();
        }
    }

    public boolean handleAudioClick(FileTransMessage ftMsg) {
        if (message == null)
            return false;
        boolean refreshFtMSg = false;   /* 是否刷新自己 */
        // 未读音频，首次点击播放的时候需要发送已读状态
        if (!message.isAutoDownload()
                && message.getAttachmentStatus() == 1002) {
            // Unread incoming audio (status 1002) is marked read in storage and a read report is
            // sent for ftMsg's id. The local status moves to 1020 only if at least one row
            // changed, and that outcome is returned so the caller can redraw the item.
            long rows = FeatureManager.getBackgroundRcsTransaction().updateAudioReadStatus(context,
                    message.getFileTransId());
            FeatureManager.getBackgroundRcsTransaction().sendFtReadReport(ftMsg.mMsgId, 1L);
            /* 更新成功后置为播放过 */
            if (rows > 0) {
                refreshFtMSg = true;
                message.setAttachmentStatus(1020);
            }
        }
        // Works as a toggle: a click while playing stops playback; otherwise the audio plays if
        // its file exists, and a short toast is shown if it does not.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        } else {
            if (!message.isExists()) {
                String text = context.getString(R.string.text_file_not_exist);
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            } else {
                audioPlayer.setDataSource(message.getFilePath(), message.getFileUri());
                audioPlayer.play();
            }
        }
        return refreshFtMSg;
    }

    /**
     * Same flow as handleAudioClick except that no read report is sent; only the stored read
     * status changes.
     */
    public boolean handleAudioTap() {
        if (message == null)
            return false;
        boolean refreshFtMSg = false;   /* 是否刷新自己 */
        // 未读音频，首次点击播放的时候更新已读状态
        if (!message.isAutoDownload()
                && message.getAttachmentStatus() == 1002) {
            long rows = FeatureManager.getBackgroundRcsTransaction()
                    .updateAudioReadStatus(context, message.getFileTransId());
            /* 更新成功后置为播放过 */
            if (rows > 0) {
                refreshFtMSg = true;
                message.setAttachmentStatus(1020);
            }
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        } else {
            if (!message.isExists()) {
                String text = context.getString(R.string.text_file_not_exist);
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            } else {
                audioPlayer.setDataSource(message.getFilePath(), message.getFileUri());
                audioPlayer.play();
            }
        }
        return refreshFtMSg;
    }

    public void setVisibility(int visibility) {
        if (audioView != null) {
            audioView.setVisibility(visibility);
        }
    }

    public void updateDurationView() {
        if (message == null) {
            CspLog.i(TAG, "setAudioDurationView, data is null");
            return;
        }
        // Stays 0 while receiving, so audio still being received is shown as one second.
        int duration = 0;
        boolean recving = isReceiving();
        CspLog.i(TAG, "receiving: " + recving);
        if (!recving) {
            duration = getDuration();
        }
        CspLog.i(TAG, "duration: " + duration);
        int seconds;
        /* 四舍五入 */
        if (duration < 1000) {
            seconds = 1;
        } else {
            // Rounds half up from milliseconds: 2499 ms gives 2 s and 2500 ms gives 3 s, and
            // anything under 1000 ms, 0 included, is shown as 1 s.
            seconds = duration / 1000;
            if (duration % 1000 >= 500) {
                seconds++;
            }
        }
        // 根据时长设置视图宽度
        if (audioView != null) {
            float density = context.getResources().getDisplayMetrics().density;
            int audioItemLen = seconds;
            // Precedence groups this as (not auto-download and status 1001) or file missing;
            // either case takes the fixed failed width instead of a width scaled from the seconds
            // and screen density.
            if (!message.isAutoDownload() && message.getAttachmentStatus() == 1001
                    || !message.isExists()) {
                audioItemLen =
                        (int) context.getResources().getDimension(R.dimen.rcs_audio_view_receive_failed_width);
            } else {
                audioItemLen = DimensionUtils.getAudioViewWidth(audioItemLen, density);
            }

            ViewGroup.LayoutParams layoutParams = audioView.getLayoutParams();
            // The width is changed only for margin layout params; any other kind leaves the bubble
            // size as it is.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                if (marginLayoutParams != null) {
                    marginLayoutParams.width = audioItemLen;
                    audioView.setLayoutParams(marginLayoutParams);
                }
            }
        }
        if (durationText != null && audioView != null) {
            // Only minutes and seconds are printed: 125 s gives 02:05, and for 3725 s the hour is
            // taken off first, which also gives 02:05.
            int hour = seconds / 3600;
            durationText.setText(String.format(Locale.ROOT, "%02d:%02d",
                    (hour > 0) ? ((seconds % 3600) / 60) : (seconds / 60),
                    (hour > 0) ? ((seconds % 3600) % 60) : (seconds % 60)));
            // The accessibility description is built from the full rounded seconds.
            audioView.setContentDescription(ActivityLauncher.getDurationDescription(context, seconds));
        }
        boolean receiveFailed =
                !message.isAutoDownload() && message.getAttachmentStatus() == 1001;
        // The state is refreshed after each duration update so the choice of spinner or icon
        // follows the current status.
        updateViewState(recving, receiveFailed, message.isExists());
    }

    /**
     * 设置progressbar和图标文字的显示状态
     *
     * @param visible 是否显示进度条
     */
    public void setProgressVisible(boolean visible) {
        // Needs bindView first, since all three views are used without checks; while shown, the
        // spinner replaces both the icon and the duration label.
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新显示状态
     *
     * @param recving 是否接收中
     * @param receiveFailed 接收失败
     * @param fileExist 文件是否存在
     */
    public void updateViewState(boolean recving, boolean receiveFailed,
                                       boolean fileExist) {
        // Returns without effect before bindView, so calls made earlier are ignored.
        if (progressBar == null || imageView == null || durationText == null) {
            return;
        }
        if (FeatureFlags.isFileCheckIgnored()) {
            // When the feature flag says file checks are ignored, a missing file is treated as
            // present.
            fileExist = true;
        }
        // 接收失败 或 文件不存在
        if (receiveFailed || !fileExist) {
            // A failure or a missing file shows only the icon and hides both the spinner and the
            // duration.
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.GONE);
        } else {/* 未接收失败并且文件存在 */
            // Otherwise the spinner shows while receiving, and the icon with its duration shows
            // once receiving is done.
            setProgressVisible(recving);
        }
    }
}
