/*
 * Tells a listener when a vertical scroll lands exactly on the bottom of the content. On each
 * over-scroll it compares the scroll offset plus the view height with the first child's measured
 * height, and calls the listener with true only when they are equal at a non-zero offset.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/*
 * @Description;add scroll to bottom listener
 */
public class PagingScrollView extends ScrollView {
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // With no child there is no content height to compare.
        if (getChildAt(0) == null) {
            return;
        }
        // get length after glide
        int glideLength = scrollY;
        int contentLength = getChildAt(0).getMeasuredHeight();
        // The vertical scroll bar is re-enabled on every over-scroll.
        setVerticalScrollBarEnabled(true);
        boolean scrollBottomEnabled = true;
        // For example, with content 2000 and view height 800, only a scrollY of 1200 reports the
        // bottom. A scrollY of 0 never does, even when the content fits the view.
        if (!(glideLength != 0 && (glideLength + getHeight()) == contentLength)) {
            scrollBottomEnabled = false;
        }
        if (scrollBottomEnabled  && mOnScrollToBottomListener != null) {
            mOnScrollToBottomListener.onScrollBottomListener(scrollBottomEnabled);
        }
    }
    /**

     * @desc slide event
     */
    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }
    private OnScrollToBottomListener mOnScrollToBottomListener;
    public PagingScrollView(Context context) {
        super(context);
    }

    public PagingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PagingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        mOnScrollToBottomListener = listener;
    }
}
