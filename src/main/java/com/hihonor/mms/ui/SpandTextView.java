package com.hihonor.mms.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * A message text whose links (numbers, addresses, web links as ClickableSpans) can be tapped. Taps
 * are reported to the SpandTouchListener: on a link, beside the links, and double taps.
 */
public class SpandTextView extends TextView {
    private SpandTextCallbacks.SpandTouchListener touchMonitor;
    private boolean clickIntercepted;
    private ClickableSpan pressedSpan;
    private long lastTapTime;

    public SpandTextView(Context context) {
        super(context);
    }

    public SpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view shows another message: a link pressed or a tap counted on the one before is
     * forgotten.
     */
    public void resetSpanList() {
        pressedSpan = null;
        lastTapTime = 0L;
    }

    public void setSpandTouchMonitor(SpandTextCallbacks.SpandTouchListener listener) {
        this.touchMonitor = listener;
    }

    /**
     * While intercepted (in selection mode, say), taps go to the parent and links do nothing.
     */
    public void setIsClickIntercepted(boolean intercepted) {
        this.clickIntercepted = intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickIntercepted || touchMonitor == null || !touchMonitor.isEditTextClickable()) {
            return clickIntercepted ? false : super.onTouchEvent(event);
        }
        ClickableSpan span = spanAt(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = span;
                if (span != null) {
                    touchMonitor.onSpanTextPressed(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                ClickableSpan pressed = pressedSpan;
                pressedSpan = null;
                if (pressed != null) {
                    touchMonitor.onSpanTextPressed(false);
                }
                long now = event.getEventTime();
                boolean isDoubleTap = now - lastTapTime < ViewConfiguration.getDoubleTapTimeout();
                lastTapTime = now;
                boolean isLink = pressed != null && pressed == span;
                if (isDoubleTap && touchMonitor.onDoubleTapUp(isLink)) {
                    return true;
                }
                if (isLink) {
                    touchMonitor.onTouchLink(span);
                    span.onClick(this);
                } else {
                    touchMonitor.onTouchOutsideSpanText();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pressedSpan != null) {
                    pressedSpan = null;
                    touchMonitor.onSpanTextPressed(false);
                }
                return true;
            default:
                return true;
        }
    }

    private ClickableSpan spanAt(MotionEvent event) {
        Layout layout = getLayout();
        if (!(getText() instanceof Spanned) || layout == null) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
