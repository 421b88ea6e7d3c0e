// Stand-in for the vendor UI kit's com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout: a FrameLayout
// whose surface (its last child) is swiped sideways to reveal a bottom view (set with setDrag) at
// one edge. A release past half of the bottom view opens it, else the surface springs back.
package com.hihonor.uikit.hnswipelayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HnSwipeLayout extends FrameLayout {
    private static final long SETTLE_DURATION_MS = 200L;

    public enum DragEdge {
        Left, Right
    }

    public enum ShowMode {
        /** The bottom view stays and the surface slides off it. */
        LayDown,
        /** The bottom view slides in with the surface. */
        PullOut
    }

    public enum SwipeMode {
        /** A release that doesn't open springs back. */
        SpringBack,
        /** The surface stays where it was released. */
        Free
    }

    public enum Status {
        Close, Opening, Open, Closing
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.Right;
    private View bottomView;
    private ShowMode showMode = ShowMode.PullOut;
    private SwipeMode swipeMode = SwipeMode.SpringBack;
    private boolean swipeEnabled = true;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private boolean clickToClose;
    private Status status = Status.Close;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;

    public HnSwipeLayout(Context context) {
        this(context, null);
    }

    public HnSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDrag(DragEdge edge, View bottom) {
        dragEdge = edge == null ? DragEdge.Right : edge;
        bottomView = bottom;
        requestLayout();
    }


    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffset(getSurfaceOffset());
    }

    public void setSwipeMode(SwipeMode mode) {
        swipeMode = mode;
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled && status != Status.Close) {
            close(false);
        }
    }

    /** Whether the bottom view at the left edge may be swiped open. */
    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    /** Whether the bottom view at the right edge may be swiped open. */
    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    private boolean canSwipe() {
        boolean edgeEnabled = dragEdge == DragEdge.Left ? leftSwipeEnabled : rightSwipeEnabled;
        return swipeEnabled && edgeEnabled && bottomView != null;
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    public boolean hasUserSetSwipeListener() {
        return !listeners.isEmpty();
    }


    private View getSurfaceView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != bottomView) {
                return getChildAt(i);
            }
        }
        return null;
    }



    private void open(boolean smooth) {
        if (bottomView == null) {
            return;
        }
        if (status == Status.Close) {
            notifyStart(true);
        }
        settle(openOffset(), smooth, Status.Open);
    }

    public boolean isOpen() {
        return status == Status.Open;
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        if (status == Status.Open || status == Status.Opening) {
            notifyStart(false);
        }
        settle(0f, smooth, Status.Close);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bottomView != null && bottomView.getParent() == this) {
            int width = bottomView.getMeasuredWidth();
            int height = bottom - top;
            if (dragEdge == DragEdge.Right) {
                bottomView.layout(right - left - width, 0, right - left, height);
            } else {
                bottomView.layout(0, 0, width, height);
            }
        }
        applyOffset(getSurfaceOffset());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = getSurfaceOffset();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (clickToClose && status == Status.Open && isOnSurface(ev)) {
                    close();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSwipe()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = getSurfaceOffset();
                dragging = false;
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    dragTo(startOffset + dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void dragTo(float offset) {
        float open = openOffset();
        float clamped = open < 0 ? Math.max(open, Math.min(0f, offset)) : Math.min(open, Math.max(0f, offset));
        boolean wasClosed = status == Status.Close;
        boolean wasOpen = status == Status.Open;
        if (wasClosed && clamped != 0f) {
            notifyStart(true);
            status = Status.Opening;
        } else if (wasOpen && clamped != open) {
            notifyStart(false);
            status = Status.Closing;
        }
        applyOffset(clamped);
    }

    private void release() {
        float offset = getSurfaceOffset();
        float open = openOffset();
        if (Math.abs(offset) > Math.abs(open) / 2f) {
            settle(open, true, Status.Open);
        } else if (swipeMode == SwipeMode.SpringBack || offset == 0f) {
            settle(0f, true, Status.Close);
        }
    }

    private void settle(float target, boolean smooth, Status end) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        Runnable done = () -> {
            applyOffset(target);
            Status old = status;
            status = end;
            if (old != end) {
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    if (end == Status.Open) {
                        listener.onOpen(this);
                    } else {
                        listener.onClose(this);
                    }
                }
            }
        };
        if (!smooth) {
            done.run();
            return;
        }
        surface.animate().translationX(target).setDuration(SETTLE_DURATION_MS)
                .setUpdateListener(animation -> applyOffset(surface.getTranslationX()))
                .withEndAction(done).start();
    }

    private void notifyStart(boolean opening) {
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (opening) {
                listener.onStartOpen(this);
            } else {
                listener.onStartClose(this);
            }
        }
    }

    private float openOffset() {
        int width = bottomView == null ? 0 : bottomView.getWidth();
        return dragEdge == DragEdge.Right ? -width : width;
    }

    private float getSurfaceOffset() {
        View surface = getSurfaceView();
        return surface == null ? 0f : surface.getTranslationX();
    }

    private void applyOffset(float offset) {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        if (bottomView != null) {
            bottomView.setTranslationX(showMode == ShowMode.PullOut ? offset - openOffset() : 0f);
        }
    }

    private boolean isOnSurface(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null) {
            return false;
        }
        float x = ev.getX() - surface.getTranslationX();
        return x >= surface.getLeft() && x <= surface.getRight();
    }
}
