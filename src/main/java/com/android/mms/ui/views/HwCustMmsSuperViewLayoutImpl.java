/*
 * Fills an MmsViewSuperLayout with child views for the parts of a multi-part MMS while the
 * slide-rendering feature is on. addChildViewByFlag accepts only a message with attachment type 4
 * and a slideshow. It turns the container vertical and walks every slide in order, inflating
 * vcard, vcalendar, audio, picture and video pop views, plus a text view per text slide when
 * HwCustUiUtils.isMultiTextSlideExist returns true. Children of slides after the first, and all
 * text views, get a top margin. Text views bold and resize each match of the pattern stored by
 * setSearchString.
 */
package com.android.mms.ui.views;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mms.HwCustMmsConfigImpl;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.HwCustUiUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SpandTextView;
import com.hihonor.mms.util.CommonGatherLinks;
import com.hihonor.mms.util.MessageSizeUtils;
import com.hihonor.mms.util.CallbackNumberInfo;

import model.ConversationEntry;
import model.MediaPart;
import model.Slideshow;

import java.util.List;
import java.util.Locale;

public class HwCustMmsSuperViewLayoutImpl extends HwCustMmsSuperViewLayout {
    /**
     * indexOf result when the search string is not found.
     */
    private static final int OFFSET_ERROR_VALUE = -1;

    /**
     * Text size for highlighted matches, in density-independent pixels because AbsoluteSizeSpan is
     * created with dip set to true.
     */
    private static final int ABSOLUTE_SIZE_SPAN = 15;

    /**
     * Set by addChildViewByFlag and read by every child-building helper below; null until then.
     */
    private MmsViewSuperLayout mMmsViewSuperLayout = null;

    // msg item.
    private MessageItem mMessageItem = null;

    // search pattern.
    private String mSearchString = "";

    /**
     * set search string for highlighting.
     *
     * @param searchString searchString
     */
    @Override
    public void setSearchString(String searchString) {
        // With the feature off, the stored pattern is left unchanged.
        if (!HwCustMmsConfigImpl.getSupportMmsRenderingSlide()) {
            return;
        }
        mSearchString = searchString;
    }

    /**
     * add child view by flag.
     *
     * @param superLayout layout
     * @param msgItem message item
     * @return true if handled by multi-part type
     */
    @Override
    public boolean addChildViewByFlag(MmsViewSuperLayout superLayout, MessageItem msgItem) {
        // Any failed check returns false before the container is touched.
        if (!HwCustMmsConfigImpl.getSupportMmsRenderingSlide() || superLayout == null
                || msgItem == null || msgItem.mAttachmentType != 4
                || msgItem.mSlideshow == null) {
            return false;
        }
        // Children stack vertically, in the order the slides produce them.
        superLayout.setOrientation(LinearLayout.VERTICAL);
        mMessageItem = msgItem;
        mMmsViewSuperLayout = superLayout;
        setSlideModelTypeToChildView(msgItem.mSlideshow);
        return true;
    }

    /**
     * setSlideModelTypeToChildView.
     *
     * @param slideshow slideshow
     */
    private void setSlideModelTypeToChildView(Slideshow slideshow) {
        // One slide can add several children, always in the order vcard, vcalendar, audio,
        // picture, video, text. All children of one slide share its index i, which setMargin uses.
        int count = slideshow.size();
        for (int i = 0; i < count; i++) {
            final ConversationEntry sRenderer = slideshow.get(i);
            if (sRenderer.hasVcardSlide()) {
                addChildView(R.layout.vattch_layout_msgitem, sRenderer.getVcardSlide(), i);
            }
            if (sRenderer.hasVcalendarSlide()) {
                addChildView(R.layout.vattch_layout_msgitem,
                        sRenderer.getVcalendarSlide(), i);
            }
            if (sRenderer.hasAudio()) {
                final String contentType = sRenderer.getAudioSlide().getContentType();
                final MediaPart part = sRenderer.getAudioSlide();
                // AMR audio gets its own layout; other audio, including audio with no content
                // type, uses the generic pop-view layout.
                addChildView(LayoutUtils.isAmr(contentType) ?
                        R.layout.mms_amr_layout_view : R.layout.mms_layout_view, part, i);
            }
            if (sRenderer.hasPicture()) {
                // Picture and video slides raise the container's minimum size before their child
                // is added.
                setMinimumSize();
                addChildView(R.layout.mms_layout_view, sRenderer.getPictureSlide(), i);
            }
            if (sRenderer.hasVideo()) {
                setMinimumSize();
                addChildView(R.layout.mms_layout_view, sRenderer.getVideoSlide(), i);
            }
            // Text is rendered only when HwCustUiUtils.isMultiTextSlideExist returns true for the
            // whole slideshow.
            if (sRenderer.hasText() && HwCustUiUtils.isMultiTextSlideExist(slideshow)) {
                addTextView(sRenderer);
            }
        }
    }

    /**
     * set minimumWidth and minimumHeight for MmsViewSuperLayout.
     */
    private void setMinimumSize() {
        // Passes a 100 by 100 request through MessageSizeUtils.getImageSize for this context.
        // Index 0 of the result becomes the minimum width and index 1 the minimum height.
        int[] size = MessageSizeUtils.
                getImageSize(100,
                        100, mMmsViewSuperLayout.getContext());
        mMmsViewSuperLayout.setMinimumWidth(size[0]);
        mMmsViewSuperLayout.setMinimumHeight(size[1]);
    }
    // add child view.
    private void addChildView(int layoutByType, MediaPart model, int positionInItem) {
        // An inflated view that is not an MmsPopView is dropped without being added.
        if (mMmsViewSuperLayout != null && mMmsViewSuperLayout.getContext() != null) {
            View view = View.inflate(mMmsViewSuperLayout.getContext(), layoutByType, null);
            if (view instanceof MmsPopView) {
                MmsPopView iView = (MmsPopView) view;
                iView.bindData(mMessageItem, model);
                iView.setClickable(true);
                setMargin(iView, positionInItem);
                mMmsViewSuperLayout.addView(iView);
            }
        }
    }
    // set margin for view.
    private void setMargin(View child, int count) {
        // Only children of slides after the first get the top margin. Example: a picture at index
        // 0 keeps default params, and a video at index 2 gets the margin.
        if (count > 0) {
            ViewGroup.LayoutParams layoutParams = mMmsViewSuperLayout.getLayoutParams();
            // The new params copy width and height from the container's own LinearLayout params.
            // If the container has params of another type, or none, the child is left unchanged.
            if (!(layoutParams instanceof LinearLayout.LayoutParams)) {
                return;
            }
            LinearLayout.LayoutParams paramDoc = new LinearLayout.LayoutParams(layoutParams);
            paramDoc.topMargin = (int) (mMmsViewSuperLayout.getResources().
                    getDimension(R.dimen.mms_sms_pop_margin));
            child.setLayoutParams(paramDoc);
        }
    }
    // add text view.
    private void addTextView(final ConversationEntry sRenderer) {
        if (mMessageItem == null || mMmsViewSuperLayout == null) {
            return;
        }
        View textView;
        // Outgoing messages use the send layout and incoming ones the receive layout.
        if (!mMessageItem.isInComingMessage()) {
            textView = View.inflate(mMmsViewSuperLayout.getContext(),
                    R.layout.multi_slide_render_txt_snd, null);
        } else {
            textView = View.inflate(mMmsViewSuperLayout.getContext(),
                    R.layout.multi_slide_render_txt_recv, null);
        }
        // Text views always take the top margin, whatever their slide index. Each text view gets
        // its own params, sized like the container's params when those exist.
        final ViewGroup.LayoutParams layoutParams = mMmsViewSuperLayout.getLayoutParams();
        final LinearLayout.LayoutParams paramDoc = layoutParams == null
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(layoutParams);
        paramDoc.topMargin = (int) (mMmsViewSuperLayout.getResources()
                .getDimension(R.dimen.mms_sms_pop_margin));
        textView.setLayoutParams(paramDoc);
        // The inflated layout must contain a SpandTextView with id text_view_slide, because the
        // cast and the setVisibility call depend on it.
        final SpandTextView textVewCheck = (SpandTextView) textView.
                findViewById(R.id.text_view_slide);
        textVewCheck.setVisibility(View.VISIBLE);
        // Link spans are computed from the message item's stored address, date and risk-URL
        // positions, applied to this slide's text and the message date, and passed along with the
        // text.
        final List<CallbackNumberInfo> numberList = CommonGatherLinks.getTextSpans(
                mMessageItem.mAddrPosInBody, mMessageItem.mDatePosInBody,
                mMessageItem.mRiskUrlPosInBody, sRenderer.getTextSlide().getText(),
                mMessageItem.mDate);
        textVewCheck.setText(sRenderer.getTextSlide().getText(), numberList);
        // Highlighting runs after setText, so it works on the text the view actually holds.
        highlightWord(textVewCheck);
        mMmsViewSuperLayout.addView(textView);
    }
    // highlight word.
    private void highlightWord(SpandTextView textView) {
        if (textView == null || textView.getText() == null
                || TextUtils.isEmpty(textView.getText().toString())
                || TextUtils.isEmpty(mSearchString)) {
            return;
        }
        // Matching ignores case: both strings are lower-cased with Locale.ROOT, and the stored
        // pattern is overwritten with its lower-cased form.
        String textString = textView.getText().toString().toLowerCase(Locale.ROOT);
        mSearchString = mSearchString.toLowerCase(Locale.ROOT);
        int pStart = textString.indexOf(mSearchString, 0);
        Spannable spannable = new SpannableString(textView.getText());
        int len = textString.length();
        int i = 0;
        // Finds every occurrence, overlapping ones included, by searching again from one character
        // past each match start. Example: text "aaa" and pattern "aa" highlight 0-2 and 1-3; the
        // search from index 2 then fails and the loop ends.
        while (i < len) {
            if (pStart == OFFSET_ERROR_VALUE) {
                break;
            }
            pStart = textString.indexOf(mSearchString, i);
            if (pStart != OFFSET_ERROR_VALUE) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD),
                        pStart, pStart + mSearchString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(ABSOLUTE_SIZE_SPAN, true),
                        pStart, pStart + mSearchString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The spans all build up on the one Spannable made from the view's text before the
                // loop, which is set on the view again after each match.
                textView.setText(spannable, TextView.BufferType.SPANNABLE);
            }
            // After a failed search pStart is -1, so i becomes 0 and the next pass exits through
            // the -1 check.
            i = pStart + 1;
        }
    }
}
