/*
 * A message-list bubble for a multi-slide MMS that shows one image, GIF or video thumbnail above
 * the subject and body text, and sizes its own width to the bitmap it shows. onFinishInflate looks
 * up the child views and gives both text views one shared touch listener, so inflation has to
 * finish before bind or any image setter runs. bind clears the old image, lets the parent bind the
 * item, redraws the text, risk-URL tips and background, then resets the image view. A tap on the
 * bubble and a touch outside a text span both do the same thing: nothing in selection mode or for
 * SMS and RCS chat items, otherwise a usage count and the slideshow opens. Each image setter
 * catches OutOfMemoryError and resets the image view instead of failing.
 */
package com.android.mms.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.mms.ui.GifView;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageItem;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SpandTextCallbacks.SpandTouchListener;
import com.hihonor.mms.ui.SpandTextView;
import com.hihonor.mms.util.MessageSizeUtils;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class MmsMultiSlideImageView extends MmsPopView {
    private SpandTextView subjectView;
    private SpandTextView textView;
    private HwTextView riskUrlTips;
    private LinearLayout textParentView;

    private GifView imageView = null;

    /**
     * Shared by the subject and body views, so a touch outside any span in either view acts like
     * onPopViewClick, while link touches and span presses do nothing here.
     */
    private SpandTouchListener touchListener = new SpandTouchListener() {
        @Override
        public void onSpanTextPressed(boolean isPressed) {

        }

        @Override
        public void onTouchOutsideSpanText() {
            if (popViewListener != null && popViewListener.isSelectionMode()) {
                return;
            }
            if (messageItem.isSms() || messageItem.isRcsChat()) {
                return;
            }
            StatisticalHelper.reportIncrementCount(getContext(), 2234);
            openSlideshow();
        }

        @Override
        public boolean isEditTextClickable() {
            return true;
        }

        @Override
        public boolean onDoubleTapUp(boolean isDoubleTapUp) {
            return false;
        }

        @Override
        public void onTouchLink(ClickableSpan link) {

        }
    };

    public MmsMultiSlideImageView(Context context) {
        super(context);
        // viewType is passed to setGifUri in setGifImage, so each constructor sets the same value.
        viewType = 1005;
    }

    public MmsMultiSlideImageView(Context context, AttributeSet set) {
        super(context, set);
        viewType = 1005;
    }

    public MmsMultiSlideImageView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        viewType = 1005;
    }

    /**
     * Picks the incoming background for received messages and also for every message while
     * selection mode is on, so the sent style shows only for outgoing messages outside selection.
     */
    private void updateBackground() {
        bindSubjectAndText(subjectView, textView, messageItem);
        showRiskUrlTips(riskUrlTips, messageItem.mRiskUrlPosInBody);
        if (messageItem.isInComingMessage() || (popViewListener != null && popViewListener.isSelectionMode())) {
            textParentView.setBackgroundResource(R.drawable.message_slide_pop_incoming_bg);
        } else {
            textParentView.setBackgroundResource(R.drawable.message_slide_pop_send_bg);
        }
    }

    private void initTouchMonitor() {
        textView.setSpandTouchMonitor(touchListener);
        subjectView.setSpandTouchMonitor(touchListener);
    }

    /**
     * Sets the layout width to the bitmap's pixel width, but only inside a LinearLayout parent. It
     * skips setLayoutParams when the width already matches, which avoids a needless layout
     * request. For example, a 400-pixel-wide bitmap narrows a bubble from its maximum width to
     * 400.
     */
    private void adjustWidth(Bitmap bitmap) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (bitmap == null || !(layoutParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
        if (linearLayoutParams.width != bitmap.getWidth()) {
            linearLayoutParams.width = bitmap.getWidth();
            setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * SMS is checked again here because this method is reached from the touch listener as well as
     * from onPopViewClick.
     */
    private void openSlideshow() {
        if (messageItem.isSms()) {
            return;
        }
        LayoutUtils.viewSlideshow(getContext(), messageItem.mMessageUri, messageItem.mSlideshow,
                132, getAsyncDialog());
    }

    @Override
    public void initMmsViewWidth() {
        super.initMmsViewWidth();
        // Without LinearLayout params the width is left as the parent class set it.
        if (!(getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            CspLog.d("MmsSlideView", "initMmsViewWidth but has no parent View. return");
            return;
        }
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        // Starts at the maximum bubble width; adjustWidth may later narrow it once a bitmap
        // arrives.
        linearLayoutParams.width = MessageSizeUtils.getMaxBubbleWidth(getContext());
        setLayoutParams(linearLayoutParams);
    }

    @Override
    public void onPopViewClick(View view) {
        if (popViewListener != null && popViewListener.isSelectionMode()) {
            return;
        }
        if (messageItem.isSms() || messageItem.isRcsChat()) {
            return;
        }
        StatisticalHelper.reportIncrementCount(getContext(), 2234);
        openSlideshow();
    }

    @Override
    public void refreshRiskUrlTips() {
        showRiskUrlTips(riskUrlTips, messageItem.mRiskUrlPosInBody);
    }

    @Override
    public void setImage(String src, Bitmap b) {
        try {
            imageView.setRoundedBitmap(b, MmsPlatformUtil.bubbleRadius, MmsPlatformUtil.CornerType.CORNER_TOP);
            setImageVisible(b != null);
            adjustWidth(b);
        } catch (OutOfMemoryError outOfMemoryError) {
            resetImageView();
            CspLog.d("MmsSlideView", "setImage happens error");
        }
    }

    @Override
    public void setVideoThumbnail(String src, Bitmap b) {
        try {
            imageView.setRoundedBitmap(b, MmsPlatformUtil.bubbleRadius, MmsPlatformUtil.CornerType.CORNER_TOP);
            setImageVisible(b != null);
            adjustWidth(b);
        } catch (OutOfMemoryError outOfMemoryError) {
            resetImageView();
            CspLog.d("MmsSlideView", "setVideoThumbnail happens error");
        }
    }

    @Override
    public boolean setGifImage(String src, Uri gifUri) {
        boolean result;
        try {
            if (gifUri == null) {
                setImage(src, null);
                return false;
            }
            result = imageView.setGifUri(gifUri, true, viewType);
            setImageVisible(result);
            return result;
        } catch (OutOfMemoryError outOfMemoryError) {
            CspLog.d("MmsSlideView", "setGifImage: happens error");
            resetImageView();
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        subjectView = findViewById(R.id.subject_view);
        textView = findViewById(R.id.text_view);
        textParentView = findViewById(R.id.silde_text_parent_view);
        imageView = findViewById(R.id.image_view);
        riskUrlTips = findViewById(R.id.risk_url_tips);
        setSubjectLineToRtl(subjectView);
        initTouchMonitor();
    }

    @Override
    public void setSpandTextViewIsClickIntercepted(boolean isClickIntercepted) {
        if (subjectView != null) {
            subjectView.setIsClickIntercepted(isClickIntercepted);
        }
        if (textView != null) {
            textView.setIsClickIntercepted(isClickIntercepted);
        }
    }

    @Override
    public void bind(MessageItem msgItem) {
        // The old bitmap is cleared first so the view does not keep showing the previous item's
        // image. super.bind then sets messageItem, which updateBackground reads.
        imageView.setImageBitmap(null);
        super.bind(msgItem);
        updateBackground();
        resetImageView();
    }
}
