/*
 * Shows an MMS message's subject and body in two SpandTextViews, plus an optional risk-URL tip. On
 * bind, the texts are filled and capped to the content width, then the view's minimum height is
 * chosen from which text views are visible. Tapping outside a span and a content click both open
 * the message's slideshow dialog for MMS that are not RCS chats, unless forward preview is active.
 * onFinishInflate finds the views and installs one touch listener that both text views share.
 */
package com.android.mms.ui.views;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.android.mms.ui.DialogStyler;
import com.android.mms.ui.MessageItem;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SpandTextCallbacks;
import com.hihonor.mms.ui.SpandTextView;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.MessageSizeUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * View to show a mms message which has only one text.
 */
public class MmsTextSlideView extends MmsPopView {
    private SpandTextView textView;
    private SpandTextView subjectView;
    private HwTextView riskUrlTips;
    /**
     * One instance shared by subjectView and textView, created in setupTouchListener.
     */
    private SpandTextCallbacks.SpandTouchListener touchListener;

    public MmsTextSlideView(Context context) {
        super(context);
        viewType = 1004;
    }

    public MmsTextSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewType = 1004;
    }

    public MmsTextSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewType = 1004;
    }

    /**
     * Fills the text views first, because the measuring and visibility checks below depend on the
     * bound text.
     */
    private void layoutViews() {
        bindTextViews(subjectView, textView, message);

        //bind the riskUrlTips and set position in body of message
        bindRiskUrl(riskUrlTips, message.mRiskUrlPosInBody);

        Context context = getContext();
        boolean inEditMode = editModeChecker != null ? editModeChecker.isInEditMode() : false;
        // Width depends on edit mode, display width and horizontal padding, and caps all three
        // text views alike.
        int contentWidth = MessageSizeUtils.getContentWidth(context, inEditMode,
                DialogStyler.getDisplayWidth(getContext().getResources()),
                DialogStyler.getHorizontalPadding(getContext()), false);
        subjectView.setMaxWidth(contentWidth);
        textView.setMaxWidth(contentWidth);
        if (null != riskUrlTips) {
            riskUrlTips.setMaxWidth(contentWidth);
        }
        // A measure spec of 0 is UNSPECIFIED, so the views lay out their new text and getLineCount
        // below is current.
        subjectView.measure(0, 0);
        textView.measure(0, 0);
        int subjectVisiable = subjectView.getVisibility();
        int messageVisiable = textView.getVisibility();
        // Both visible, or neither, uses other_files_message_high. Subject alone uses
        // bg_slideshow_min_height. Body alone uses it only when the body is one line, and
        // otherwise leaves the minimum height unchanged.
        if (subjectVisiable == View.VISIBLE && messageVisiable == View.VISIBLE) {
            setMinimumHeight((int) getResources().getDimension(
                    R.dimen.other_files_message_high));
        } else if (subjectView.getVisibility() == View.VISIBLE) {
            setMinimumHeight((int) getResources().getDimension(
                    R.dimen.bg_slideshow_min_height));
        } else if (messageVisiable == View.VISIBLE) {
            int lineCount = textView.getLineCount();
            if (lineCount == 1) {
                setMinimumHeight((int) getResources().getDimension(
                        R.dimen.bg_slideshow_min_height));
            }
        } else {
            setMinimumHeight((int) getResources().getDimension(R.dimen.other_files_message_high));
        }
    }

    /**
     * Only onTouchOutsideSpanText acts. Link touches, span presses and double taps do nothing
     * here, and double taps report false as unhandled.
     */
    private void setupTouchListener() {
        touchListener = new SpandTextCallbacks.SpandTouchListener() {
            @Override
            public void onTouchLink(ClickableSpan link) {
            }

            @Override
            public boolean onDoubleTapUp(boolean isLink) {
                return false;
            }

            @Override
            public void onTouchOutsideSpanText() {
                if (editModeChecker == null || !editModeChecker.isInForwardPreview()) {
                    if (!message.isSms() && !message.isRcsChat()) {
                        EventReporter.reportIncrementCount(getContext(), 2234);
                        openTextAttachment();
                    }
                }
            }

            @Override
            public void onSpanTextPressed(boolean pressed) {

            }

            @Override
            public boolean isEditTextClickable() {
                return true;
            }
        };
        textView.setSpandTouchMonitor(touchListener);
        subjectView.setSpandTouchMonitor(touchListener);
    }

    /**
     * Returns for SMS, which has no slideshow to show.
     */
    private void openTextAttachment() {
        if (message.isSms()) {
            return;
        }
        CspLog.info("MmsTextSlideView", "viewMmsMessageAttachment click Text Slide, go to show mms view");
        DialogStyler.openSlideshowDialog(getContext(), message.mMessageUri, message.mSlideshow,
                    132, getAsyncDialog());
    }

    /**
     * Uses the same conditions and event as onTouchOutsideSpanText, so tapping the bubble and
     * tapping plain text behave alike.
     */
    @Override
    public void onClickContent(View view) {
        if (editModeChecker == null || !editModeChecker.isInForwardPreview()) {
            if (!message.isSms() && !message.isRcsChat()) {
                EventReporter.reportIncrementCount(getContext(), 2234);
                openTextAttachment();
            }
        }
    }

    /**
     * Rebinds the risk-URL tip, since its position in the body may change after the content
     * updates.
     */
    @Override
    public void onContentUpdated() {
        bindRiskUrl(riskUrlTips, message.mRiskUrlPosInBody);
    }

    /**
     * The views must be found before setupTouchListener, which installs the listener on both text
     * views.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        subjectView = (SpandTextView) findViewById(R.id.subject_view);
        textView = (SpandTextView) findViewById(R.id.text_view);
        riskUrlTips = (HwTextView) findViewById(R.id.risk_url_tips);
        setSubjectLineToRtl(subjectView);
        setupTouchListener();
    }

    /**
     * Null checks let this run before inflation has assigned the text views.
     */
    @Override
    public void setSpandTextViewIsClickIntercepted(boolean isClickIntercepted) {
        if (subjectView != null) {
            subjectView.setIsClickIntercepted(isClickIntercepted);
        }
        if (textView != null) {
            textView.setIsClickIntercepted(isClickIntercepted);
        }
    }

    /**
     * Text is laid out before resetViews runs, once the superclass has stored the new message.
     */
    @Override
    public void bindMessage(MessageItem messageItem) {
        super.bindMessage(messageItem);
        layoutViews();
        resetViews();
    }
}
