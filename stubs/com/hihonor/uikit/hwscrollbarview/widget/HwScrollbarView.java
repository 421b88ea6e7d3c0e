// Stand-in for the vendor UI kit's com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarView: a fast
// scroll bar beside a list (bound through HwScrollbarHelper). It draws a thumb where the list stands
// and scrolls the list when the thumb is dragged.
package com.hihonor.uikit.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HwScrollbarView extends View {
    private static final int MIN_THUMB_DP = 32;

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private RecyclerView list;
    private boolean autoHide = true;
    private boolean dragging;

    public HwScrollbarView(Context context) {
        this(context, null);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwScrollbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbPaint.setColor(Color.argb(0x66, 0, 0, 0));
    }

    void bind(RecyclerView recyclerView, boolean hideWhenIdle) {
        list = recyclerView;
        autoHide = hideWhenIdle;
        invalidate();
    }

    void onListScrolled() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (list == null || !updateThumb() || (autoHide && !dragging && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)) {
            return;
        }
        float radius = thumb.width() / 2f;
        canvas.drawRoundRect(thumb, radius, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list == null || !updateThumb()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean updateThumb() {
        int range = list.computeVerticalScrollRange();
        int extent = list.computeVerticalScrollExtent();
        int track = getHeight() - getPaddingTop() - getPaddingBottom();
        if (range <= extent || track <= 0) {
            return false;
        }
        float minThumb = MIN_THUMB_DP * getResources().getDisplayMetrics().density;
        float length = Math.max(minThumb, track * (float) extent / range);
        float top = getPaddingTop() + (track - length) * list.computeVerticalScrollOffset() / (float) (range - extent);
        thumb.set(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + length);
        return true;
    }

    private void scrollListTo(float y) {
        int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
        int track = getHeight() - getPaddingTop() - getPaddingBottom();
        float fraction = Math.max(0f, Math.min(1f, (y - getPaddingTop()) / Math.max(1, track)));
        list.scrollBy(0, (int) (fraction * range) - list.computeVerticalScrollOffset());
        invalidate();
    }
}
