// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hnbubble.widget.HnBubbleView: a tip bubble
// with a message, shown in a popup window at an anchor view (below it, or above when there is no room
// below or the arrow direction asks so).
package com.hihonor.uikit.phone.hnbubble.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hihonor.uikit.hnbubble.widget.HnBubbleStyle;

public class HnBubbleView {
    public interface OnBubbleDismissListener {
        void onDismiss();
    }

    private static final int ANIM_DURATION_MS = 200;

    private final TextView content;
    private final PopupWindow window;
    private HnBubbleStyle.ArrowDirection arrowDirection = HnBubbleStyle.ArrowDirection.AUTO;
    private View anchorView;
    private OnBubbleDismissListener dismissListener;

    /** style: the kit's bubble style flags (this stand-in draws one style). */
    public HnBubbleView(Context context, int style) {
        content = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(0xE6, 0x25, 0x6F, 0xFF));
        background.setCornerRadius(padding);
        content.setBackground(background);
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(() -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
    }

    public void setArrowDirection(HnBubbleStyle.ArrowDirection direction) {
        arrowDirection = direction == null ? HnBubbleStyle.ArrowDirection.AUTO : direction;
    }

    public void setMessage(CharSequence message) {
        content.setText(message);
    }

    public void setAnchorView(View anchor) {
        anchorView = anchor;
    }

    public void setSupportRTL(boolean supportRtl) {
        content.setTextDirection(supportRtl ? View.TEXT_DIRECTION_LOCALE : View.TEXT_DIRECTION_LTR);
    }

    public void setFocusable(boolean focusable) {
        window.setFocusable(focusable);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        content.setOnClickListener(listener);
    }

    public void setOnBubbleDismissListener(OnBubbleDismissListener listener) {
        dismissListener = listener;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void show() {
        if (anchorView == null || anchorView.getWindowToken() == null || window.isShowing()) {
            return;
        }
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int windowHeight = anchorView.getRootView().getHeight();
        boolean roomBelow = location[1] + anchorView.getHeight() + content.getMeasuredHeight() <= windowHeight;
        boolean above = arrowDirection == HnBubbleStyle.ArrowDirection.TOP
                || (arrowDirection == HnBubbleStyle.ArrowDirection.AUTO && !roomBelow);
        int yOff = above ? -(anchorView.getHeight() + content.getMeasuredHeight()) : 0;
        window.showAsDropDown(anchorView, 0, yOff, Gravity.START);
    }

    /** The time, in milliseconds, that the bubble takes to show or go. */
    public int getAnimDuration() {
        return ANIM_DURATION_MS;
    }

    /** A touch at (x, y) in the window dismisses the bubble unless it falls on the bubble. */
    public void setTouchOutsideDismiss(float x, float y) {
        if (!window.isShowing()) {
            return;
        }
        int[] location = new int[2];
        content.getLocationInWindow(location);
        boolean inside = x >= location[0] && x <= location[0] + content.getWidth()
                && y >= location[1] && y <= location[1] + content.getHeight();
        if (!inside) {
            dismiss();
        }
    }

    public void dismiss() {
        window.dismiss();
    }
}
