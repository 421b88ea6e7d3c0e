/*
 * Shows a tooltip-style bubble popup next to an anchor view, with a pointer tip aimed at the
 * anchor. Content is wrapped in a BubbleLayout, either by setBubbleView or built from text by the
 * self-adapting path. The show and update methods then tell that layout which side the tip is on
 * and how far along it sits. The self-adapting path stores the gravity and both offset factors,
 * measures the text bubble, and works out a horizontal popup offset and tip offset that keep the
 * bubble inside the root view before showing it as a drop-down; update reuses those stored fields
 * to reposition it. Content must be set before any show, measure or update call, because they all
 * read the content view.
 */
package com.hihonor.rcs.chatbot.popu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import com.android.mms.util.ThemeResUtils;
import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.mms.R;
import com.hihonor.rcs.chatbot.popu.BubbleLayout.BubbleTipOrientation;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rcs.RcsLog;

public class BubblePopupWindow extends HwPopupWindow {

    private static final int INDEX_COORDINATE_X = 0;

    private static final int INDEX_COORDINATE_Y = 1;

    private static final int DEFAULT_POSITION_ARRAY_SIZE = 2;

    private static final float OFFSET_FACTOR_CENTER = 0.5f;

    private static final int DEFAULT_MAP_SIZE = 4;

    private static final int SCALE_MULTIPLE = 2;

    private static final String TAG = "BubblePopupWindow";

    /**
     * Maps where the popup sits relative to the anchor to the side its tip is drawn on, which is
     * always the opposite side: a popup above the anchor (TOP) points down from its bottom.
     * Gravities outside these four keys give null.
     */
    private static final Map<Integer, BubbleTipOrientation> GRAVITY_TRANS_MAP;

    static {
        GRAVITY_TRANS_MAP = new HashMap<>(DEFAULT_MAP_SIZE);
        GRAVITY_TRANS_MAP.put(Gravity.TOP, BubbleTipOrientation.BOTTOM);
        GRAVITY_TRANS_MAP.put(Gravity.BOTTOM, BubbleTipOrientation.TOP);
        GRAVITY_TRANS_MAP.put(Gravity.START, BubbleTipOrientation.END);
        GRAVITY_TRANS_MAP.put(Gravity.END, BubbleTipOrientation.START);

    }

    private BubbleLayout mBubbleView;

    private Context mContext;

    /**
     * Fraction in [0,1] of the bubble width where the tip sits, kept by the self-adapting show so
     * update can recompute the position.
     */
    private float mTipOffsetFactor;

    /**
     * Fraction in [0,1] of the anchor width the tip should point at, kept for update in the same
     * way.
     */
    private float mAnchorOffsetFactor;

    /**
     * Gravity from the last self-adapting show, read by update; before any such call it is 0,
     * which maps to no tip orientation.
     */
    private int mGravity;

    public BubblePopupWindow(Context context) {
        mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        // Lets the popup extend past the screen edges instead of being pushed back on screen;
        // horizontal limits come from the offset calculation instead.
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private int getMeasureHeight() {
        // A zero spec is UNSPECIFIED mode, so the content reports its natural size, which works
        // before the popup has been laid out.
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }

    private int getMeasuredWidth() {
        getContentView().measure(0, 0);
        return getContentView().getMeasuredWidth();
    }

    /**
     * Used by update: recomputes offsets from the stored factors using the content's laid-out
     * width rather than a fresh measurement, since the popup is already on screen.
     */
    private OffsetXParams getOffsetXParams(View anchor) {
        boolean isLayoutRtl = isLayoutRtl();
        int[] rootViewEdg = getRootViewEdge(anchor);
        int contentWidth = getContentView().getWidth();
        float offset = isLayoutRtl ? 1 - mTipOffsetFactor : mTipOffsetFactor;
        int realTipOffset = Math.round(offset * contentWidth);
        float anchorOffset = mAnchorOffsetFactor;
        return getOffsetXParams(anchor, realTipOffset, anchorOffset, rootViewEdg, contentWidth);
    }

    private int getOffsetY(int mGravity, View anchor) {
        Resources resources = mContext.getResources();
        int offsetGap = resources.getDimensionPixelSize(R.dimen.guide_tips_content_distance);
        int offsetY;
        if (mGravity == Gravity.TOP) {
            int paddingTopHight = anchor.getPaddingTop();
            // showAsDropDown puts the popup's top at the anchor's bottom, so moving up by popup
            // height plus anchor height brings its bottom to the anchor's top; it then drops by
            // the top padding less the gap. Example: popup 100, anchor 60, padding 10, gap 8 gives
            // -158, so the bottom sits 2px below the anchor's top, which is 8px above its padded
            // content.
            offsetY = -(getMeasureHeight() + anchor.getHeight() - (paddingTopHight - offsetGap));
        } else {
            // Every gravity but TOP lands here: the popup starts the gap below the anchor's padded
            // content bottom.
            offsetY = offsetGap - anchor.getPaddingBottom();
        }
        return offsetY;
    }

    private int[] getRootViewEdge(View anchor) {
        View rootView = anchor.getRootView();
        int[] anchorLocation = new int[2];
        // Filled with the root view's screen position, not the anchor's; the result is the root
        // view's start and end x on screen.
        rootView.getLocationOnScreen(anchorLocation);
        int rootViewStartEdge = anchorLocation[0];
        int rootViewEndEdg = rootViewStartEdge + rootView.getWidth();
        return new int[] {rootViewStartEdge, rootViewEndEdg};
    }

    private void initTextContentView(String text, int[] rootViewEdg) {
        Resources resources = mContext.getResources();
        HwTextView hwTextView = new HwTextView(mContext);
        MarginLayoutParams layoutParams = new MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = resources
            .getDimensionPixelSize(R.dimen.guide_tips_content_padding_start);
        layoutParams.rightMargin = resources
            .getDimensionPixelSize(R.dimen.guide_tips_content_padding_start);
        layoutParams.topMargin = resources
            .getDimensionPixelSize(R.dimen.guide_tips_content_padding_top);
        layoutParams.bottomMargin = resources
            .getDimensionPixelSize(R.dimen.guide_tips_content_padding_top);
        // two thirds of the root view width, minus the horizontal margins
        int maxTextWight = (rootViewEdg[1] - rootViewEdg[0])
            * SCALE_MULTIPLE / 3
            - layoutParams.leftMargin
            * SCALE_MULTIPLE;
        // Integer math multiplies before dividing: a root 1080px wide with 24px margins gives 720
        // - 48 = 672.
        hwTextView.setMaxWidth(maxTextWight);
        hwTextView.setLayoutParams(layoutParams);
        hwTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.magic_text_size_body2));
        hwTextView.setTextColor(ThemeResUtils.getColor(mContext, android.R.attr.colorForegroundInverse));
        hwTextView.setText(text);
        // Replaces any earlier content with a fresh BubbleLayout around this text view.
        setBubbleView(hwTextView);
    }

    /**
     * Direction comes from the default locale, not from any view, so a view's own forced layout
     * direction is not reflected here.
     */
    public static boolean isLayoutRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
            == View.LAYOUT_DIRECTION_RTL;
    }

    private boolean isParamsValid(View anchor, int gravity, float tipOffsetFactor,
        float anchorOffsetFactor, String text) {
        if (anchor == null) {
            return false;
        }
        // The self-adapting path only places bubbles above or below the anchor; START and END are
        // handled only by show.
        if (gravity != Gravity.TOP && gravity != Gravity.BOTTOM) {
            return false;
        }
        if (tipOffsetFactor < 0 || tipOffsetFactor > 1) {
            return false;
        }
        if (anchorOffsetFactor < 0 || anchorOffsetFactor > 1) {
            return false;
        }
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return true;
    }

    /**
     * 设置bubbleView
     *
     * @param calllog calllog
     */
    public void setBubbleView(View calllog) {
        // A new layout is built on every call, so tip settings from an earlier show do not carry
        // over.
        mBubbleView = new BubbleLayout(mContext);
        mBubbleView.setBackgroundColor(Color.TRANSPARENT);
        mBubbleView.addView(calllog);
        setContentView(mBubbleView);
    }

    /**
     * show
     *
     * @param anchor anchor
     */
    public void show(View anchor) {
        // Half the measured width centres the tip along the bubble.
        show(anchor, Gravity.TOP, getMeasuredWidth() / 2.0f);
    }

    /**
     * showBySelfAdaption
     *
     * @param showOnView showOnView
     * @param gravity gravity
     * @param text text
     */
    public void showBySelfAdaption(View showOnView, int gravity, String text) {
        if (TextUtils.isEmpty(text)) {
            RcsLog.warn(TAG, "showBySelfAdaption,string is empty,return");
            return;
        }
        // 0.5 for both factors centres the tip on the bubble and aims it at the middle of the
        // anchor.
        showBySelfAdaption(showOnView, gravity, OFFSET_FACTOR_CENTER,
            OFFSET_FACTOR_CENTER, text);
    }

    public void update(View view) {
        if (view == null) {
            return;
        }
        OffsetXParams offsetXParams = getOffsetXParams(view);
        int offsetY = getOffsetY(mGravity, view);
        BubbleTipOrientation bubbleTipOrientation = GRAVITY_TRANS_MAP.get(mGravity);
        mBubbleView.setBubbleParams(bubbleTipOrientation, offsetXParams.tipsOffset);
        mBubbleView.invalidate();
        // Width and height of -1 tell PopupWindow.update to keep the current size and only move
        // the popup.
        update(view, offsetXParams.popupOffset, offsetY, -1, -1);
    }

    public void show(View anchor, int gravity) {
        show(anchor, gravity, getMeasuredWidth() / 2.0f);
    }

    /**
     * show
     *
     * @param anchor anchor
     * @param gravity gravity
     * @param distance distance
     */
    public void show(View anchor, int gravity, float distance) {
        // A popup already showing is left where it is. This path checks neither gravity nor
        // content, and a gravity outside the map sets a null tip and shows nothing.
        if (isShowing() || anchor == null) {
            return;
        }
        BubbleTipOrientation tipOrientation = GRAVITY_TRANS_MAP.get(gravity);
        mBubbleView.setBubbleParams(tipOrientation, distance);
        int[] positions = new int[] {0, 0};
        anchor.getLocationOnScreen(positions);
        switch (gravity) {

            case Gravity.BOTTOM:
                // Default drop-down: the popup's top-left sits at the anchor's bottom-left.
                showAsDropDown(anchor);
                break;

            case Gravity.TOP:
                // Screen coordinates with no gravity: the popup's bottom edge meets the anchor's
                // top, aligned with the anchor's left edge.
                showAtLocation(anchor, 0, positions[INDEX_COORDINATE_X],
                    positions[INDEX_COORDINATE_Y] - getMeasureHeight());
                break;
            case Gravity.START:
                // The popup ends at the anchor's left edge, and its top is raised half the
                // anchor's height above the anchor's top.
                showAtLocation(anchor, 0, positions[INDEX_COORDINATE_X] - getMeasuredWidth(),
                    positions[INDEX_COORDINATE_Y] - anchor.getHeight() / 2);
                break;
            case Gravity.END:
                // Starts at the anchor's right edge, with the same vertical placement as START.
                showAtLocation(anchor, 0,
                    positions[INDEX_COORDINATE_X] + anchor.getWidth(),
                    positions[INDEX_COORDINATE_Y] - anchor.getHeight() / 2);
                break;
            default:
                break;
        }
    }

    /**
     * 显示
     *
     * @param showOnView 显示目标
     * @param gravity gravity
     * @param tipOffsetFactor 相对于popupWindow的宽度，即设置气泡尖角的偏移量, 取值[0,1]，[0,0.5]偏左，0表示最左边，[0.5,1]偏右，1表示最右边
     * @param anchorOffsetFactor 气泡尖角相对于显示目标的偏移， [0,0.5]偏左，0表示最左边，[0.5,1]偏右，1表示最右边.
     * @param text text
     */
    public void showBySelfAdaption(View showOnView, int gravity, float tipOffsetFactor,
        float anchorOffsetFactor, String text) {
        boolean isParamsValid = isParamsValid(showOnView, gravity, tipOffsetFactor,
            anchorOffsetFactor, text);
        if (!isParamsValid) {
            return;
        }
        // Stored so update can redo this layout later.
        mGravity = gravity;
        mTipOffsetFactor = tipOffsetFactor;
        mAnchorOffsetFactor = anchorOffsetFactor;
        int[] anchorLocation = new int[DEFAULT_POSITION_ARRAY_SIZE];
        showOnView.getLocationOnScreen(anchorLocation);
        int[] rootViewEdg = getRootViewEdge(showOnView);
        initTextContentView(text, rootViewEdg);
        boolean isLayoutRtl = isLayoutRtl();
        // Measured rather than laid-out width, because the new content has not been laid out yet.
        int measuredWidth = getMeasuredWidth();
        // In RTL the factor is mirrored: factor 0.25 on a 400px bubble gives 100px, or 300px in
        // RTL.
        float offset = isLayoutRtl ? 1 - tipOffsetFactor : tipOffsetFactor;
        int realTipOffset = Math.round(offset * measuredWidth);
        OffsetXParams offsetXParams = getOffsetXParams(showOnView, realTipOffset, anchorOffsetFactor,
            rootViewEdg, measuredWidth);
        int offsetY = getOffsetY(gravity, showOnView);
        BubbleTipOrientation bubbleTipOrientation = GRAVITY_TRANS_MAP.get(gravity);
        mBubbleView.setBubbleParams(bubbleTipOrientation, offsetXParams.tipsOffset);
        showAsDropDown(showOnView, offsetXParams.popupOffset, offsetY);
    }

    private OffsetXParams getOffsetXParams(View anchor, int realTipOffset, float anchorOffset,
        int[] rootViewEdge, int bubbleViewWidth) {
        int[] anchorLocation = new int[DEFAULT_POSITION_ARRAY_SIZE];
        anchor.getLocationOnScreen(anchorLocation);
        Resources resources = mContext.getResources();
        int margin = resources.getDimensionPixelSize(R.dimen.guide_tips_margin);
        boolean isLayoutRtl = isLayoutRtl();
        int bubblePointHight = resources.getDimensionPixelSize(R.dimen.guide_tips_pointer_height);
        float offsetFactor = isLayoutRtl ? 1 - anchorOffset : anchorOffset;
        int realAnchorOffset = Math.round(offsetFactor * anchor.getWidth());
        // Shifting the popup by the anchor point minus the tip point puts the tip over the chosen
        // point of the anchor. Example: an anchor 100px wide at factor 0.5 gives 50, and the tip
        // sits at 200 on a 400px bubble, so the popup starts 150px left of the anchor.
        int popupOffset = realAnchorOffset - realTipOffset;

        int tipsOffset = realTipOffset;
        int anchorStartEdge = anchorLocation[0] + popupOffset;
        int startX = anchorStartEdge + bubblePointHight;
        // If the popup's start, inset by the pointer height, falls left of the root edge plus
        // margin, the popup moves right by the shortfall and the tip moves back by the same
        // amount, so it stays over the same screen point. Continuing the example with the anchor
        // at x 20, the root from 0, margin 24 and pointer 12: start is 20-150+12 = -118, the
        // shortfall is 142, the tip becomes 58 and the popup offset becomes -8.
        if (startX < rootViewEdge[0] + margin) {
            int toRootViewStart = rootViewEdge[0] + margin - startX;
            tipsOffset -= toRootViewStart;
            popupOffset = rootViewEdge[0] + margin - bubblePointHight - anchorLocation[0];
        }
        // Uses the popupOffset possibly changed above, so when the bubble overflows both sides the
        // end edge wins.
        int anchorEndEdge = anchorLocation[0] + popupOffset + bubbleViewWidth;
        int endX = anchorEndEdge - bubblePointHight;
        if (endX > rootViewEdge[1] - margin) {
            int toRootViewEnd = endX - (rootViewEdge[1] - margin);
            tipsOffset += toRootViewEnd;
            // Mirror of the start case: the popup moves left by the excess and the tip moves right
            // by it.
            popupOffset = rootViewEdge[1] - margin + bubblePointHight - bubbleViewWidth
                - anchorLocation[0];
        }

        OffsetXParams offsetXParams = new OffsetXParams();
        offsetXParams.popupOffset = popupOffset;
        offsetXParams.tipsOffset = tipsOffset;
        return offsetXParams;
    }

    /**
     * Result of the horizontal calculation. popupOffset is the x offset from the anchor's left
     * passed to showAsDropDown or update, and tipsOffset is the tip position from the bubble's
     * left passed to setBubbleParams.
     */
    private static class OffsetXParams {

        int popupOffset;

        int tipsOffset;
    }
}
