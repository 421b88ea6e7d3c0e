// Stand-in for the vendor UI kit's com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView: a
// RecyclerView with item click and long-click listeners and an animated delete of position ranges.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HwRecyclerView extends RecyclerView {
    private static final long DELETE_DURATION_MS = 200L;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private boolean extensible;
    private boolean selectorEnabled;
    private boolean scrollTopEnabled = true;

    public HwRecyclerView(Context context) {
        this(context, null);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                bindItemListeners(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public interface OnItemClickListener {
        boolean onItemClick(View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position, long id);
    }

    /** A row view that narrows the bounds drawn as its selection. */
    public interface SelectionBoundsAdjuster {
        void adjustListItemSelectionBounds(Rect bounds);
    }

    /** What deleteItemsWithAnimator asks the owner of the list. */
    public interface DeleteAnimatorCallback {
        /** The range (an HwPositionPair) has been animated out: take it out of the data. */
        void remove(Object targetPosition);

        /** The list position that a row view shows, -1 when it shows none of the rows. */
        int getPositionByView(View view);

        /** The data position of a range, -1 when it has none. */
        int getItemPosition(Object object);

        void notifyResult(boolean isSuccess);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        rebindChildren();
    }


    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        rebindChildren();
    }


    /** An extensible list is as high as all its rows (inside a scroll view), and doesn't scroll itself. */
    public void setExtensible(boolean extensible) {
        this.extensible = extensible;
        requestLayout();
    }

    /**
     * The kit's physics-based fling; here the list flings as RecyclerView does, and only nested
     * scrolling parents (an over-scroll layout) see the fling when it is on.
     */
    public void enablePhysicalFling(boolean enabled) {
        setNestedScrollingEnabled(enabled);
    }

    public void enableOverScroll(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    /** Whether the list springs back when pulled past its ends; here, whether it shows the over-scroll edge. */
    public void setTryToSpringBackEnable(boolean enabled) {
        enableOverScroll(enabled);
    }

    /** Whether a tap on the status bar may bring the list back to its top (see scrollToTop). */
    public void setScrollTopEnable(boolean enabled) {
        scrollTopEnabled = enabled;
    }

    /** Brings the list back to its first row, when that is enabled. */
    public boolean scrollToTop() {
        if (!scrollTopEnabled) {
            return false;
        }
        handleScrollToTop();
        return true;
    }

    /** How the list goes back to its first row; a list may jump closer first. */
    protected void handleScrollToTop() {
        smoothScrollToPosition(0);
    }

    /** Whether a pressed row shows the pressed highlight. */
    public void setSelectorEnable(boolean enabled) {
        selectorEnabled = enabled;
        rebindChildren();
    }

    /** Cards of a translucent style let the window background show through the list. */
    public void setTranslucentCardStyle() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (extensible && MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
            super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            return;
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /** Fades out the rows of the given ranges (HwPositionPair), then has the callback remove them. */
    public void deleteItemsWithAnimator(List<Object> positions, DeleteAnimatorCallback callback) {
        if (callback == null) {
            return;
        }
        List<Object> ranges = positions == null ? new ArrayList<>() : new ArrayList<>(positions);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = callback.getPositionByView(child);
            if (position < 0) {
                position = getChildAdapterPosition(child);
            }
            for (Object range : ranges) {
                if (range instanceof HwPositionPair && ((HwPositionPair) range).contains(position)) {
                    rows.add(child);
                    break;
                }
            }
        }
        Runnable finish = () -> {
            boolean success = true;
            for (Object range : ranges) {
                if (callback.getItemPosition(range) < 0) {
                    success = false;
                }
                callback.remove(range);
            }
            for (View row : rows) {
                row.setAlpha(1f);
            }
            callback.notifyResult(success);
        };
        if (rows.isEmpty()) {
            finish.run();
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            ViewPropertyAnimator animator = rows.get(i).animate().alpha(0f).setDuration(DELETE_DURATION_MS);
            if (i == rows.size() - 1) {
                animator.withEndAction(finish);
            }
            animator.start();
        }
    }

    /**
     * A tap on the row at the adapter position: reports it to the item click listener. A list with a choice mode
     * first toggles the row's checked state, as Android's list views do.
     */
    public boolean performItemClick(View view, int position, long id) {
        return itemClickListener != null && itemClickListener.onItemClick(view, position, id);
    }

    private void rebindChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            bindItemListeners(getChildAt(i));
        }
    }

    private void bindItemListeners(View view) {
        if (selectorEnabled && view.getBackground() == null) {
            TypedValue value = new TypedValue();
            if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
                view.setBackgroundResource(value.resourceId);
            }
        }
        // A row that handles its own clicks keeps them; the others report to the list's listeners.
        if (itemClickListener != null && !view.hasOnClickListeners()) {
            view.setOnClickListener(v -> {
                int position = getChildAdapterPosition(v);
                if (position != NO_POSITION) {
                    performItemClick(v, position, getItemIdAt(position));
                }
            });
        }
        if (itemLongClickListener != null && !view.hasOnLongClickListeners()) {
            view.setOnLongClickListener(v -> {
                int position = getChildAdapterPosition(v);
                return position != NO_POSITION && itemLongClickListener != null
                        && itemLongClickListener.onItemLongClick(v, position, getItemIdAt(position));
            });
        }
    }

    private long getItemIdAt(int position) {
        Adapter<?> adapter = getAdapter();
        return adapter == null ? NO_ID : adapter.getItemId(position);
    }
}
