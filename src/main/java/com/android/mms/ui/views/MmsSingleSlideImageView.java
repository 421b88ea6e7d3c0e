/*
 * Shows an MMS message as one image, video thumbnail or GIF inside a GifView, with a play button
 * on top. The button's drawable and the image's accessibility description come from the message's
 * attachment type. The image, video thumbnail and GIF load callbacks put the result into
 * imageView, size the view, tell imageReadyListener, and mark the content loaded. In forward
 * preview, the image is scaled to a fixed preview width. Clicks open a slideshow preview or
 * dialog, depending on the type. onFinishInflate must run before bindMessage or any load callback,
 * because every later method uses the two child views it looks up.
 */
package com.android.mms.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.mms.ui.DialogStyler;
import com.android.mms.ui.GifView;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.satellitemessage.SatelliteMessageItem;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.VsimState;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;

import model.MediaPart;

import java.util.Map;

/**
 * View to show a mms message which has only one image.
 */
public class MmsSingleSlideImageView extends MmsPopView {
    /**
     * Shown only for attachment types 4 and 2. It never takes clicks itself, and its tag holds the
     * bound message.
     */
    private HwImageButton playButton = null;
    private GifView imageView = null;

    public MmsSingleSlideImageView(Context context) {
        super(context);
        viewType = 1002;
    }

    public MmsSingleSlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewType = 1002;
    }

    public MmsSingleSlideImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewType = 1002;
    }

    /**
     * A resId of -1 marks "no icon" and hides the button. For example, an incoming message of type
     * 2 gets mms_ic_item_video_recv. For type 4, custPopView may swap in its own drawable for the
     * slideshow one. The tag is set in every case, hidden or not.
     */
    private void updatePlayButton() {
        int resId;
        switch (message.mAttachmentType) {
            case 4:
                if (message.isInComingMessage()) {
                    resId = R.drawable.mms_ic_item_slideshow_recv;
                } else {
                    resId = R.drawable.mms_ic_item_slideshow_send;
                }
                if (custPopView != null) {
                    resId = custPopView.drawPlaybackButton(resId);
                    break;
                }
                break;
            case 2:
                if (message.isInComingMessage()) {
                    resId = R.drawable.mms_ic_item_video_recv;
                } else {
                    resId = R.drawable.mms_ic_item_video_send;
                }
                break;
            default:
                resId = -1;
                break;
        }
        if (resId == -1) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setBackgroundResource(resId);
            playButton.setVisibility(View.VISIBLE);
            playButton.setClickable(false);
            playButton.setLongClickable(false);
        }
        playButton.setTag(message);
    }

    /**
     * The slideshow hint is the fallback for every type other than 2 and 1, type 4 included.
     */
    private void updateContentDescription() {
        Context context = getContext();
        String contentDescription = context.getString(R.string.view_slideshow_hint);
        switch(message.mAttachmentType) {
            case 2:
                contentDescription = context.getString(R.string.type_video);
                break;
            case 1:
                contentDescription = context.getString(R.string.type_picture);
                break;
        }

        imageView.setContentDescription(contentDescription);
    }

    /**
     * Sets minimums rather than fixed sizes, so the view does not shrink below the bitmap's pixel
     * size.
     */
    private void setImageSize(int w, int h) {
        imageView.setMinimumWidth(w);
        imageView.setMinimumHeight(h);
    }

    /**
     * SMS messages carry no slideshow, so nothing opens for them.
     */
    private void openMessageAttachment() {
        if (message.isSms()) {
            return;
        }
        DialogStyler.openSlideshowDialog(getContext(), message.mMessageUri, message.mSlideshow,
                132, getAsyncDialog());
    }

    /**
     * Type 1 opens the preview only outside forward preview, and only for satellite messages or
     * MMS that are not RCS chats. Type 2 reports its event and opens the full dialog. Other types
     * ignore the click.
     */
    @Override
    public void onClickContent(View view) {
        switch (message.mAttachmentType) {
            case 1:
                if (editModeChecker == null || !editModeChecker.isInForwardPreview()) {
                    if (message instanceof SatelliteMessageItem ||
                            (!message.isSms() && !message.isRcsChat())) {
                        DialogStyler.openSlideshowPreview(getContext(), message.mSlideshow);
                        EventReporter.reportIncrementCount(getContext(), 2230);
                    }
                }
                break;
            case 2:
                if (editModeChecker == null || !editModeChecker.isInForwardPreview()) {
                    EventReporter.reportIncrementCount(getContext(), 2233);
                    openMessageAttachment();
                }
                break;
        }
    }

    @Override
    public void onContentUpdated() {
        if (slideClickListener != null) {
            slideClickListener.onSlideClick(message);
        }
    }

    /**
     * A null bitmap is logged and returns early, so setContentLoaded is never called for it.
     */
    @Override
    public void onImageLoaded(String src, Bitmap bitmap) {
        try {
            if (bitmap == null) {
                CspLog.d("MmsSlideView", "bitmap is null.");
                return;
            }
            imageView.setBitmapWithRadius(bitmap, VsimState.bubbleRadius);
            setImageSize(bitmap.getWidth(), bitmap.getHeight());
            if (imageReadyListener != null) {
                imageReadyListener.onImageReady();
            }
            // In forward preview, the width is pinned to preview_forward_image_width and the
            // height keeps the aspect ratio. For example, a 300px preview width and a 600x400
            // bitmap give scale 0.5 and a 300x200 view.
            if (editModeChecker != null && editModeChecker.isInForwardPreview()) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                float scale = getResources().getDimensionPixelSize(
                        R.dimen.preview_forward_image_width) / (float) bitmap.getWidth();
                imageView.getLayoutParams().height = (int) (bitmap.getHeight() * scale);
                imageView.getLayoutParams().width =
                        getResources().getDimensionPixelSize(R.dimen.preview_forward_image_width);
                setImageSize(getResources().getDimensionPixelSize(R.dimen.preview_forward_image_width),
                        (int) (bitmap.getHeight() * scale));
            }
            setContentLoaded(true);
        } catch (OutOfMemoryError e) {
            resetViews();
            CspLog.d("MmsSlideView", "setImage: error occurred.");
        }
    }

    /**
     * Does the same as onImageLoaded, except that a null thumbnail still calls
     * setContentLoaded(false) instead of leaving the loaded state untouched.
     */
    @Override
    public void onVideoThumbnailLoaded(String src, Bitmap bitmap) {
        try {
            if (bitmap != null) {
                imageView.setBitmapWithRadius(bitmap, VsimState.bubbleRadius);
                setImageSize(bitmap.getWidth(), bitmap.getHeight());
                if (imageReadyListener != null) {
                    imageReadyListener.onImageReady();
                }
                if (editModeChecker != null && editModeChecker.isInForwardPreview()) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    float scale = getResources().getDimensionPixelSize(
                            R.dimen.preview_forward_image_width) / (float) bitmap.getWidth();
                    imageView.getLayoutParams().height = (int) (bitmap.getHeight() * scale);
                    imageView.getLayoutParams().width =
                            getResources().getDimensionPixelSize(
                                    R.dimen.preview_forward_image_width);
                    setImageSize(getResources().getDimensionPixelSize(R.dimen.preview_forward_image_width),
                            (int) (bitmap.getHeight() * scale));
                }
            }
            setContentLoaded(bitmap != null);
        } catch (OutOfMemoryError e) {
            resetViews();
            CspLog.d("MmsSlideView", "setVideoThumbnail: error occurred.");
        }
    }

    /**
     * Returns whether the GifView accepted the uri. A null uri is handed to onImageLoaded with a
     * null bitmap, which only logs, so the result stays false.
     */
    @Override
    public boolean onGifLoaded(String src, Uri uri) {
        boolean loaded = false;
        try {
            if (uri != null) {
                loaded = imageView.loadGifUri(uri, true);
                setContentLoaded(loaded);
            } else {
                onImageLoaded(src, null);
            }
        } catch (OutOfMemoryError e) {
            CspLog.d("MmsSlideView", "setGifImage: error occurred.");
            resetViews();
            loaded = false;
        }
        return loaded;
    }

    /**
     * New media clears the current views before custPopView reloads its resources.
     */
    @Override
    public void onMediaUpdated(Uri uri, String src, Map<String, ?> extras) {
        resetViews();
        if (custPopView != null) {
            custPopView.setResources();
        }
    }

    /**
     * Both lookups must happen here, because every other method dereferences these fields without
     * a null check.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playButton = (HwImageButton) findViewById(R.id.play_slideshow_button);
        imageView = (GifView) findViewById(R.id.image_view);
    }

    /**
     * Clears any bitmap left from an earlier bind before the new message is stored. Then the
     * button and description are refreshed for the new attachment type.
     */
    @Override
    public void bindMessage(MessageItem messageItem) {
        imageView.setImageBitmap(null);
        super.bindMessage(messageItem);
        resetViews();
        updatePlayButton();
        updateContentDescription();
    }

    /**
     * Does nothing, not even the superclass bind, unless custPopView exists and reports rendering
     * support.
     */
    @Override
    protected void bindSlideForRendering(MessageItem messageItem, MediaPart mediaPart) {
        boolean shouldSupportRendering = custPopView != null ?
                custPopView.getSupportMmsRenderingSlide() : false;
        if (shouldSupportRendering) {
            super.bindSlideForRendering(messageItem, mediaPart);
            resetViews();
            updatePlayButton();
            updateContentDescription();
        }
    }
}
