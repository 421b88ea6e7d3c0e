package com.android.mms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.io.IOException;
import java.util.Map;

import model.PictureSlideModel;

/**
 * The view of a slideshow played slide by slide: the slide's picture or video, its text over it,
 * its sound played, and the name of a file the slide carries. The regions of the slide place the
 * picture, video and text.
 */
public class SlideView extends FrameLayout implements SizeAwareSlideView {
    private static final String TAG = "SlideView";

    private final ImageView imageView;
    private final VideoView videoView;
    private final TextView textView;
    private final TextView fileNameView;
    private final ProgressBar loadingView;
    private OnSizeChangedListener sizeChangedListener;
    private MediaPlayer audioPlayer;
    private String imageSource;
    private String mediaSource;
    private int slideIndex;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView = new VideoView(context);
        videoView.setVisibility(GONE);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textView = new TextView(context);
        textView.setTextColor(context.getColor(R.color.list_primary_text));
        textView.setTextSize(18f);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        fileNameView = new TextView(context);
        fileNameView.setVisibility(GONE);
        addView(fileNameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h);
        }
    }

    @Override
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    private static void place(View view, int left, int top, int width, int height) {
        LayoutParams params = new LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT,
                height > 0 ? height : LayoutParams.WRAP_CONTENT);
        params.leftMargin = left;
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    @Override
    public void setImageBounds(int left, int top, int width, int height) {
        place(imageView, left, top, width, height);
    }

    @Override
    public void setTextBounds(int left, int top, int width, int height) {
        place(textView, left, top, width, height);
    }

    @Override
    public void setVideoBounds(int left, int top, int width, int height) {
        place(videoView, left, top, width, height);
    }

    @Override
    public void reset() {
        imageView.setImageDrawable(null);
        imageSource = null;
        textView.setText("");
        fileNameView.setVisibility(GONE);
        hideVideo();
        clearMedia();
        hideLoading();
    }

    /** Shows the picture of the slide, decoded at the size of the view. */
    public void setImageModle(PictureSlideModel picture) {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        showImage(picture.getSrc(), picture.getBitmap(width, height));
    }

    @Override
    public void setImageVisibility(boolean visible) {
        imageView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setVideoVisibility(boolean visible) {
        videoView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showImage(String contentLocation, Bitmap bitmap) {
        imageSource = contentLocation;
        if (bitmap == null) {
            showPlaceholder();
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void showThumbnail(String contentLocation, Bitmap bitmap) {
        showImage(contentLocation, bitmap);
    }

    @Override
    public void setTextVisibility(boolean visible) {
        textView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setTextAndName(String text, String name) {
        textView.setText(name);
    }

    @Override
    public void showPlaceholder() {
        imageView.setImageResource(R.drawable.ic_missing_thumbnail_picture);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    @Override
    public void setFileName(String fileName, String contentLocation) {
        fileNameView.setText(fileName);
        fileNameView.setVisibility(VISIBLE);
    }

    /** The video or sound plays from the position given, in milliseconds. */
    @Override
    public void setDuration(int duration) {
        if (videoView.getVisibility() == VISIBLE) {
            videoView.seekTo(duration);
        } else if (audioPlayer != null) {
            audioPlayer.seekTo(duration);
        }
    }

    @Override
    public void setSize(int size) {
        fileNameView.setText(getContext().getString(R.string.slide_file_size, (size + 1023) / 1024));
    }

    @Override
    public void clearMedia() {
        MediaPlayer player = audioPlayer;
        audioPlayer = null;
        mediaSource = null;
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void setMediaSource(String contentLocation, Uri source) {
        mediaSource = contentLocation;
        videoView.setVideoURI(source);
        videoView.setOnPreparedListener(player -> hideLoading());
        videoView.start();
    }

    @Override
    public void setSlideIndex(int index) {
        slideIndex = index;
    }

    public int getSlideIndex() {
        return slideIndex;
    }

    @Override
    public void hidePlaceholder() {
        if (imageSource == null) {
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public void setContentType(String contentType, String contentLocation) {
        imageView.setContentDescription(contentType);
    }

    @Override
    public void hideVideo() {
        videoView.stopPlayback();
        videoView.setVisibility(GONE);
    }

    @Override
    public boolean isSameSource(String source, Uri mediaSourceUri) {
        return source != null && (source.equals(imageSource) || source.equals(mediaSource));
    }

    @Override
    public void setImageRegionFit(String fit) {
        imageView.setScaleType("fill".equals(fit) ? ImageView.ScaleType.FIT_XY
                : "slice".equals(fit) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    /** Plays the sound of the slide. */
    @Override
    public void showMedia(Uri uri, String contentType, Map<String, ?> extras) {
        clearMedia();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(getContext(), uri);
            player.prepare();
            player.start();
            audioPlayer = player;
        } catch (IOException | RuntimeException e) {
            CspLog.w(TAG, "cannot play the sound of the slide: " + e.getMessage());
            player.release();
        }
    }
}
