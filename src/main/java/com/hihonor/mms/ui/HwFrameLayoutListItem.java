/*
 * Wraps a conversation list row in a swipe layout and forwards the checkable and editable calls to
 * the inner row view bound in onFinishInflate. It also draws a delayed press highlight.
 * ACTION_DOWN posts highlightRunnable after 100 ms and marks a press as pending. A move of more
 * than 5 px removes the highlight at once, ACTION_UP clears it after another 100 ms, and
 * ACTION_CANCEL picks between these depending on the parent's long-press flag. Clearing repaints
 * the activated colour when the row is selected. Every post and removal goes through MainHandler's
 * handler, so the delays and removeCallbacks act on the same queue.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MmsApp;
import com.android.mms.ui.ConversationListAdapter;
import com.android.mms.ui.ConversationListItem;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.uikit.phone.hnswipelayout.widget.HnSwipeLayout;

/**
 * This class is for show list item.
 */
public class HwFrameLayoutListItem extends HnSwipeLayout
        implements MultiModeRecycleView.EditableCheckable {
    /**
     * True only after highlightRunnable has run, so the reset paths clear the background only when
     * it was actually changed.
     */
    private boolean isBackgroundHighlighted = false;
    /**
     * Set when a highlight is posted on ACTION_DOWN; both reset paths return at once while it is
     * false.
     */
    private boolean isPressPending = false;
    /**
     * When true, clearing the press highlight paints the activated colour instead of leaving no
     * background.
     */
    private boolean isSelectedAndHighlighted = false;
    /**
     * Null when the child with that id does not implement the interface; the forwarding methods
     * then return 0 or false, or do nothing.
     */
    private MultiModeRecycleView.EditableCheckable mItemView;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, the reference point for the move threshold.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;

    // Runnable to highlight the background
    private Runnable highlightRunnable = new Runnable() {
        @Override
        public void run() {
            // Replaces whatever background the row had, including the activated colour; the reset
            // paths put that colour back.
            setBackground(new ColorDrawable(
                    getResources()
                            .getColor(R.color.color_foreground_tips_alpha,
                                    MmsApp.getThemeContext().getTheme())));
            isBackgroundHighlighted = true;
        }
    };

    public HwFrameLayoutListItem(Context context) {
        super(context);
    }

    public HwFrameLayoutListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    private ConversationListAdapter getConversationRecycleAdapter() {
        ViewParent parent = getParent();
        if (!(parent instanceof ConversationRecycleView)) {
            return null;
        }
        ConversationRecycleView recycleView = (ConversationRecycleView) parent;
        recycleView.setHasLongPressed(false);

        RecyclerView.Adapter adapter =  recycleView.getAdapter();
        if (adapter == null) {
            return null;
        }

        return recycleView.getConversationAdapter(adapter);
    }

    /**
     * After a long press the highlight is kept and cleared after a delay; otherwise it is removed
     * at once.
     */
    private void handleTouchCancel() {
        ViewParent parent = getParent();
        if (!(parent instanceof ConversationRecycleView)) {
            return;
        }

        ConversationRecycleView recycleView = (ConversationRecycleView) parent;
        if (recycleView.isLongPressed()) {
            scheduleHighlightReset();
        } else {
            cancelHighlight();
        }
    }

    /**
     * Coordinates are stored before any early return, so the move check always has a reference
     * point. With the 100 ms delay, a move past the threshold within that time cancels before
     * anything is drawn.
     */
    private void handleTouchDown(MotionEvent event) {
        touchDownX = (int) event.getRawX();
        touchDownY = (int) event.getRawY();

        ViewParent parent = getParent();
        if (!(parent instanceof ConversationRecycleView)) {
            return;
        }

        ConversationRecycleView recycleView = (ConversationRecycleView) parent;
        recycleView.setHasLongPressed(false);

        RecyclerView.Adapter adapter = recycleView.getAdapter();
        // Unlike getConversationRecycleAdapter, this requires the adapter itself to be a
        // ConversationListAdapter.
        if (!(adapter instanceof ConversationListAdapter)) {
            return;
        }
        ConversationListAdapter conversationAdapter = (ConversationListAdapter) adapter;

        boolean isEditable = conversationAdapter.isInEditMode();
        if (isEditable) {
            return;
        }
        if ((mItemView instanceof ConversationListItem) && ((ConversationListItem) mItemView).shouldSkipPressHighlight()) {
            return;
        }
        MainHandler.getHandler().postDelayed(highlightRunnable, 100);
        isPressPending = true;
    }

    private void applyEditAble(boolean editable) {
        if (mItemView != null) {
            mItemView.setEditAble(editable);
        }
    }

    /**
     * A swipeSide of 4 sets no drag edge; otherwise the swipe view is attached on the left in
     * right-to-left layouts and on the right in left-to-right layouts.
     */
    public void setDragEdge(int swipeSide, LinearLayout swipeView) {
        if (swipeSide == 4) {
            return;
        }
        if (LayoutUtils.isRtlLayout()) {
            setDrag(DragEdge.Left, swipeView);
        } else {
            setDrag(DragEdge.Right, swipeView);
        }
    }

    @Override
    public long getItemId() {
        long itemId = 0;
        if (mItemView != null) {
            itemId = mItemView.getItemId();
        }
        return itemId;
    }

    @Override
    public boolean isChecked() {
        boolean tempBool = false;
        if (mItemView != null) {
            tempBool = mItemView.isChecked();
        }
        return tempBool;
    }

    @Override
    public boolean isEditAble() {
        boolean tempBool = false;
        if (mItemView != null) {
            tempBool = mItemView.isEditAble();
        }
        return tempBool;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binds the inner row and configures the swipe: it springs back, pulls out the hidden
        // view, and a click closes it.
        View listItemView = findViewById(R.id.mms_animation_list_item_view);
        if (listItemView instanceof MultiModeRecycleView.EditableCheckable) {
            mItemView = (MultiModeRecycleView.EditableCheckable) listItemView;
        }
        setSwipeMode(SwipeMode.SpringBack);
        setShowMode(ShowMode.PullOut);
        setClickToClose(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null event is consumed without reaching the swipe layout.
        if (event == null) {
            return true;
        }

        ConversationListAdapter conversationAdapter = getConversationRecycleAdapter();
        // While the adapter reports touch disabled, the event is consumed and neither the
        // highlight logic nor the swipe layout sees it.
        if (conversationAdapter != null && conversationAdapter.isTouchDisabled()) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX();
                int moveY = (int) event.getRawY();
                // The threshold applies to each axis: a down at (100,200) and a move to (104,206)
                // gives dy 6, which is over 5, so the highlight is cancelled.
                if (Math.abs(moveX - touchDownX) > 5 || Math.abs(moveY - touchDownY) > 5) {
                    cancelHighlight();
                }
                break;
            case MotionEvent.ACTION_UP:
                scheduleHighlightReset();
                break;
            case MotionEvent.ACTION_CANCEL:
                handleTouchCancel();
                break;
            default:
                break;
        }

        // The swipe layout always gets the event after the highlight bookkeeping, so swiping keeps
        // working.
        return super.onTouchEvent(event);
    }

    @Override
    public void setChecked(boolean tempBool) {
        if (mItemView != null) {
            // Only checking in edit mode animates, and the flag is switched off right after the
            // inner setChecked.
            if (mItemView.isEditAble() && tempBool) {
                // Animate the checkbox only for this check change.
                setIsCheckBoxNeedAnimation(true);
            }
            mItemView.setChecked(tempBool);
            if (mItemView.isEditAble() && tempBool) {
                setIsCheckBoxNeedAnimation(false);
            }
        }
    }

    @Override
    public void setEditAble(boolean editAble) {
        // Posted, so the change lands after the current main-thread message; isEditAble can still
        // report the old value right after this call.
        MainHandler.getHandler().post(()-> applyEditAble(editAble));
    }

    @Override
    public void setIsCheckBoxNeedAnimation(boolean isCheckBoxNeedAnimation) {
        if (mItemView != null) {
            mItemView.setIsCheckBoxNeedAnimation(isCheckBoxNeedAnimation);
        }
    }

    /**
     * Marks this list item as selected and highlighted.
     *
     * @param isSelectedAndHighLight Whether this list item is highlighted.
     */
    public void setIsSelectedAndHighLight(boolean isSelectedAndHighLight) {
        this.isSelectedAndHighlighted = isSelectedAndHighLight;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Horizontal padding is always forced to 0, and the left and right arguments are ignored.
        super.setPadding(0, top, 0, bottom);
    }

    @Override
    public void toggle() {
        if (mItemView != null) {
            mItemView.toggle();
        }
    }

    /**
     * Cancels the pending press highlight and restores the background.
     */
    public void cancelHighlight() {
        // If the runnable has not run yet, removing it is enough; if it has, the background is
        // cleared and the activated colour is restored for a selected row.
        if (!isPressPending) {
            return;
        }
        MainHandler.getHandler().removeCallbacks(highlightRunnable);  // Cancel highlight Runnable
        isPressPending = false;
        if (isBackgroundHighlighted) {
            setBackground(null);
            isBackgroundHighlighted = false;
            if (isSelectedAndHighlighted) {
                setBackgroundColor(MmsApp.getApplication().getApplicationContext().getResources().
                        getColor(R.color.color_control_activated_background_alpha,
                        MmsApp.getThemeContext().getTheme()));
            }
        }
    }

    /**
     * Restores the background after a delay.
     */
    public void scheduleHighlightReset() {
        if (!isPressPending) {
            return;
        }
        // The delay keeps a short tap visible: for an up 40 ms after the down, the highlight
        // appears at 100 ms and clears at 140 ms.
        MainHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainHandler.getHandler().removeCallbacks(highlightRunnable);
                isPressPending = false;
                // If the highlight never ran, only the pending state is cleared.
                if (!isBackgroundHighlighted) {
                    return;
                }
                setBackground(null);
                isBackgroundHighlighted = false;
                if (isSelectedAndHighlighted) {
                    setBackgroundColor(MmsApp.getApplication().getApplicationContext().getResources().
                            getColor(R.color.color_control_activated_background_alpha,
                                    MmsApp.getThemeContext().getTheme()));
                }
            }
        }, 100);
    }

    public void highlightSelected() {
        // Marks the row as selected before cancelling, so a showing highlight is replaced by the
        // activated colour rather than by no background.
        setIsSelectedAndHighLight(true);
        cancelHighlight();
    }

    @Override
    public void setEditAble(boolean editAble, boolean needAnim) {
        if (mItemView != null) {
            mItemView.setEditAble(editAble, needAnim);
        }
    }
}
