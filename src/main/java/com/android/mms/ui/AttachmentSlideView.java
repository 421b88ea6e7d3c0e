/*
 * Declares what a view that shows one attachment slide must offer: switching image, video and text
 * on and off, showing images, thumbnails, placeholders and a loading state, recording file name,
 * size, duration, content type and media source, and clearing media. It also fixes two MmsConfig
 * values that implementers can read directly.
 */
package com.android.mms.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import com.android.mms.MmsConfig;

import java.util.Map;

/*
 * Interface used by classes which present attachment slide views.
 */
public interface AttachmentSlideView extends MessageSlideView {

    /**
     * Interface fields are static and final, so this is computed once, when the interface is
     * initialized. Integer division truncates, e.g. 307,700 / 1024 gives 300.
     */
    long maxMessageSizeKb = MmsConfig.getMaxMessageSize() / 1024L;
    /**
     * Captured once at interface initialization, so a later config change is not seen here.
     */
    boolean mediaEnabled = MmsConfig.isMediaEnabled();

    public void setImageVisibility(boolean visible);

    public void setVideoVisibility(boolean visible);

    public void showImage(String contentLocation, Bitmap bitmap);

    public void showThumbnail(String contentLocation, Bitmap bitmap);

    public void setTextVisibility(boolean visible);

    public void setTextAndName(String text, String name);

    public void showPlaceholder();

    public void showLoading();

    public void setFileName(String fileName, String contentLocation);

    public void setDuration(int duration);

    public void setSize(int size);

    public void clearMedia();

    public void setMediaSource(String contentLocation, Uri source);

    public void setSlideIndex(int index);

    public void hidePlaceholder();

    public void setContentType(String contentType, String contentLocation);

    public void hideVideo();

    public boolean isSameSource(String source, Uri mediaSourceUri);

    public void setImageRegionFit(String fit);

    public void hideLoading();

    public void showMedia(Uri uri, String contentType, Map<String, ?> extras);
}
