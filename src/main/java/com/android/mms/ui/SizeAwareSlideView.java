/*
 * Slide view that reports its own size changes and accepts pixel bounds for image, text and video
 * regions. SlideshowPresenter uses both to scale slide layouts to the view.
 */
package com.android.mms.ui;

public interface SizeAwareSlideView extends AttachmentSlideView {

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    void setImageBounds(int left, int top, int width, int height);

    void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener);

    void setTextBounds(int left, int top, int width, int height);

    void setVideoBounds(int left, int top, int width, int height);
}
