/*
 * A compound view for a file-transfer item. It stacks a round progress bar above a GifView
 * preview, with a state icon and labels for media size and video duration. Callers set the
 * preview, either from explicit dimensions or from a square size in dimension resources. They also
 * push progress, which shows the bar and keeps it above the preview, and switch the icon between
 * download, resend and rejected images. The progress-bar accessors delegate to the bar and return
 * 0 or null when there is no bar.
 */
package com.hihonor.rcs.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.mms.ui.GifView;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.io.File;
import java.util.Locale;

/**
 * Rcs FileTransfer  ProgressBar.
 */
public class RcsFileTransProgressBar extends RelativeLayout {
    /**
     * Converts a 0–100 percentage to a 0–255 alpha: 100 × 2.55 = 255.
     */
    private static final double TRANSLUCENCY_FACTOR = 2.55;
    private RcsRoundProgressBar progressBar;
    private GifView gifView;
    private HwImageView fileIconView;
    private HwTextView mediaInfoSizeText;
    private HwTextView videoSizeText;
    public RcsFileTransProgressBar(Context context) {
        super(context);
        initViews(context);
    }

    public RcsFileTransProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RcsFileTransProgressBar(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        initViews(context);
    }

    /**
     * The layout is inflated with attachToRoot true, so its children become children of this view
     * and findViewById can find them. The progress bar, both labels and the icon start hidden; the
     * bar is brought to front so that it draws above the preview once it is shown.
     */
    private void initViews(Context context) {
        LayoutInflater layoutInflater = context.getSystemService(LayoutInflater.class);
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.rcs_progressbarview, this, true);
        }
        progressBar = (RcsRoundProgressBar) findViewById(R.id.squareProgressBar1);
        progressBar.bringToFront();
        hideProgressBar();
        gifView = (GifView) findViewById(R.id.imageView1);
        fileIconView = (HwImageView) findViewById(R.id.rcs_file_icon);
        mediaInfoSizeText = findViewById(R.id.rcs_media_info_size);
        videoSizeText = findViewById(R.id.rcs_video_size);
        mediaInfoSizeText.setVisibility(View.GONE);
        videoSizeText.setVisibility(View.GONE);
        hideFileIcon();
    }

    /**
     * isRejected chooses between two dimension resources. The same value is used as both the
     * minimum width and the minimum height, so the preview gets at least that square size.
     */
    private void setGifSizeFromDimen(Context context, boolean isRejected) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        int resId = isRejected ? R.dimen.rcs_rejct_width_height : R.dimen.image_height_when_width_more_than_height;
        int defaultSize = resources.getDimensionPixelOffset(resId);
        gifView.setMinimumWidth(defaultSize);
        gifView.setMinimumHeight(defaultSize);
    }

    private void setGifMinimumSize(int height, int width) {
        gifView.setMinimumWidth(width);
        gifView.setMinimumHeight(height);
    }

    public void hideFileIcon() {
        if (fileIconView != null) {
            fileIconView.setVisibility(View.GONE);
        }
    }

    /**
     * If either dimension is 0, the default square size from resources is used instead. The bar is
     * brought to front again after the image is set, so the new bitmap never covers it.
     */
    public void setImageWithSize(Bitmap image, int height, int width) {
        if (height == 0 || width == 0) {
            setGifSizeFromDimen(getContext(), false);
        } else {
            setGifMinimumSize(height, width);
        }
        gifView.setImageBitmap(image);
        if (progressBar != null ) {
            progressBar.bringToFront();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        setGifSizeFromDimen(getContext(), false);
        gifView.setImageBitmap(bitmap);
        if (progressBar != null) {
            progressBar.bringToFront();
        }
    }

    /**
     * Scales the percentage with TRANSLUCENCY_FACTOR before applying it to the preview; 100 gives
     * 255.
     */
    private void setOpacity(int translucency) {
        if (gifView != null) {
            gifView.setAlpha((int) (translucency * TRANSLUCENCY_FACTOR));
        }
    }

    /**
     * Returns true only when the file exists and GifView reports that the GIF loaded. A null path
     * or a missing view returns false without logging.
     */
    public boolean showGifFromPath(String filePath) {
        if (gifView == null || filePath == null) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists() && gifView.loadGif(Uri.fromFile(file), true)) {
            return true;
        } else {
            CspLog.debug("RcsFileTransProgressBar", "gif file does not exist");
            return false;
        }
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public int getProgress() {
        if (progressBar == null) {
            return 0;
        }
        return progressBar.getProgress();
    }

    public int getTextColor() {
        if (progressBar == null) {
            return 0;
        }
        return progressBar.getTextColor();
    }

    public float getTextSize() {
        if (progressBar == null) {
            return 0;
        }
        return progressBar.getTextSize();
    }

    public Typeface getTypeface() {
        if (progressBar == null) {
            return null;
        }
        return progressBar.getTypeface();
    }

    /**
     * Each update makes the bar visible and opaque and resets the preview to full opacity
     * (setOpacity(100) gives 255). It then raises the bar again so it stays above the preview.
     */
    public void setProgress(int progress) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setAlpha(255.0f);
        progressBar.setProgress(progress);
        setOpacity(100);
        progressBar.bringToFront();
    }

    public void setTextColor(int color) {
        if (progressBar == null) {
            return;
        }
        progressBar.setTextColor(color);
    }

    public void setTextSize(float textSize) {
        if (progressBar == null) {
            return;
        }
        progressBar.setTextSize(textSize);
    }

    /**
     * A null typeface is ignored, so the bar keeps its current one.
     */
    public void setTypeface(Typeface typeface) {
        if (typeface != null) {
            if (progressBar == null) {
                return;
            }
            progressBar.setTypeface(typeface);
        }
    }

    /**
     * Shows only the size label and hides the duration. A null string leaves the previous text in
     * place.
     */
    public void setMediaSize(String mediaInfoSize) {
        if (mediaInfoSizeText == null) {
            return;
        }
        mediaInfoSizeText.setVisibility(View.VISIBLE);
        videoSizeText.setVisibility(View.GONE);
        if (mediaInfoSize != null) {
            mediaInfoSizeText.setText(mediaInfoSize);
         }
    }

    /**
     * The time is in milliseconds. Anything under one second has 1000 added, so 500 ms becomes
     * 1500 ms and shows 00:01 instead of 00:00. Whole seconds are formatted as mm:ss with hours
     * dropped: 125000 ms shows 02:05, and 3725000 ms (3725 s) also shows 02:05. Locale.ROOT keeps
     * the digits ASCII.
     */
    public void showMediaInfo(String mediaSize, int time) {
        if (mediaInfoSizeText == null || videoSizeText == null) {
            return;
        }
        mediaInfoSizeText.setVisibility(View.VISIBLE);
        videoSizeText.setVisibility(View.VISIBLE);
        if (mediaSize != null) {
            mediaInfoSizeText.setText(mediaSize);
         }
        int videoTime = time;
        if (time < 1000) { // less than 1 second
            videoTime = time + 1000;
        }
        int duration = videoTime / 1000;
        videoSizeText.setText(String.format(Locale.ROOT, "%02d:%02d",
                (duration % 3600) / 60, duration % 60));
     }

    public void hideMediaInfo() {
        if (mediaInfoSizeText == null) {
            return;
        }
        mediaInfoSizeText.setVisibility(View.GONE);
        videoSizeText.setVisibility(View.GONE);
    }

    /**
     * For types 7 and 8 the preview is sized and shown first. The icon then gets a picture (7) or
     * video (8) image. The download image with a "download" description is used when isFileExist
     * is true, and another image with a "resend" description is used when it is false. Any other
     * type leaves both the preview and the icon unchanged.
     */
    public void updateFileIcon(int fileType, Context context,
                               boolean isFileExist, int height, int width) {

        if (context == null) {
            return;
        }
        if (fileType == 7 || fileType == 8) {
            if (height == 0 || width == 0) {
                setGifSizeFromDimen(context, false);
            } else {
                setGifMinimumSize(height, width);
            }
            gifView.setVisibility(View.VISIBLE);
        }
        if (fileIconView == null) {
            return;
        }
        switch (fileType) {
            case 7:
                if (isFileExist) {
                    fileIconView.setImageResource(R.drawable.ic_message_picture_download);
                    fileIconView.setContentDescription(getContext().getString(R.string.download));
                } else {
                    fileIconView.setImageResource(R.drawable.rcs_image_icon);
                    fileIconView.setContentDescription(getContext().getString(R.string.resend));
                }
                fileIconView.setVisibility(View.VISIBLE);
                break;
            case 8:
                if (isFileExist) {
                    fileIconView.setImageResource(R.drawable.ic_message_video_download);
                    fileIconView.setContentDescription(getContext().getString(R.string.download));
                } else {
                    fileIconView.setImageResource(R.drawable.mms_ic_item_video_need_download);
                    fileIconView.setContentDescription(getContext().getString(R.string.resend));
                }
                fileIconView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The icon view is looked up again before use. The preview is cleared and sized with the
     * square rejected dimension, and the rejected icon is drawn on top of it.
     */
    public void showRejectedFileIcon(Context context) {
        if (context == null) {
            return;
        }
        fileIconView =  (HwImageView) findViewById(R.id.rcs_file_icon);

        if (gifView != null && fileIconView != null) {
            setGifSizeFromDimen(context, true);
            gifView.setImageBitmap(null);
            gifView.setVisibility(View.VISIBLE);

            fileIconView.setImageResource(R.drawable.rcs_fileicon_rejcet);
            fileIconView.setVisibility(View.VISIBLE);
        }
    }

    public void setFileIconResource(int resourceId) {
        fileIconView.setImageResource(resourceId);
        fileIconView.setVisibility(View.VISIBLE);
    }

    /**
     * This only changes whether the icon is clickable; its image and visibility stay as they are.
     */
    public void setFileIconClickable(boolean clickable) {
        if (fileIconView != null) {
            fileIconView.setClickable(clickable);
        }
    }

    /**
     * A null listener leaves the icon unchanged. Otherwise the resend image is shown and clicks on
     * it go to the listener.
     */
    public void setUpImageResendIcon(OnClickListener listener) {
        if (listener == null) {
            return;
        }

        fileIconView.setImageResource(R.drawable.ic_rcs_picresend);
        fileIconView.setOnClickListener(listener);
        fileIconView.setVisibility(View.VISIBLE);
    }
}
