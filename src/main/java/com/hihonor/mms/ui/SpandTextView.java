package com.hihonor.mms.ui;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.hihonor.mms.util.CallbackNumberInfo;

import java.util.List;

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

    /**
     * Shows the text with a link over each span: numbers dial, web links and e-mail addresses
     * open, the rest (addresses, dates, risky links) only report the tap to the touch listener.
     */
    public void setText(CharSequence text, List<CallbackNumberInfo> spans) {
        if (text == null || spans == null || spans.isEmpty()) {
            setText(text);
            return;
        }
        SpannableString linked = new SpannableString(text);
        int length = linked.length();
        for (CallbackNumberInfo info : spans) {
            int start = info.getStart();
            int end = info.getEnd();
            if (start < 0 || end > length || start >= end) {
                continue;
            }
            String target = info.getText() != null ? info.getText() : text.subSequence(start, end).toString();
            switch (info.getType()) {
                case CallbackNumberInfo.TYPE_PHONE:
                    linked.setSpan(new URLSpan("tel:" + target), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case CallbackNumberInfo.TYPE_EMAIL:
                    linked.setSpan(new URLSpan("mailto:" + target), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case CallbackNumberInfo.TYPE_URL:
                    linked.setSpan(new URLSpan(target.contains("://") ? target : "http://" + target), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                default:
                    linked.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }
        }
        setText(linked, BufferType.SPANNABLE);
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
