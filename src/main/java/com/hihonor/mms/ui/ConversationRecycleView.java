package com.hihonor.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MmsConfig;
import com.android.mms.ui.ConversationListItem;
import com.android.mms.ui.ConversationListAdapter;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.adapter.HeaderRecyclerView;
import com.hihonor.mms.ui.control.DeleteThreadListener;
import com.hihonor.mms.util.SelectionCache;
import com.hihonor.mms.util.ScaleGestureUtil;
import com.hihonor.uikit.hwrecyclerview.widget.HwListDeleteAnimationHelper;
import com.hihonor.uikit.hwrecyclerview.widget.HwPositionPair;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.dortavia.hwcontroller.IpEventController;

import java.util.ArrayList;
import java.util.List;

public class ConversationRecycleView extends MultiModeRecycleView {
    private static final String TAG = "Recycle";

    private ScaleGestureUtil.ScaleGestureHelper mScaleHelper;

    private ListDeleteHelper mListDeleteHelper;

    private HandleTouchListener mHandleTouchListener = null;
    private float mDownPosition;

    private int mRealItemCount = 0;
    /**
     * View positions taken out by the legacy delete path. The legacy count and position mapping
     * are derived from this list.
     */
    private List<Integer> mRemovedPositions = new ArrayList<>(4);
    private RecyclerView.Adapter mCachedAdapter;

    /**
     * Wraps the caller's listener. Long presses are ignored in edit mode and when no listener is
     * set, and a handled one marks the gesture as long-pressed.
     */
    private HwRecyclerView.OnItemLongClickListener mInternalLongClickListener = new HwRecyclerView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(View view, int position, long id) {
            if (mUserLongClickListener != null && !isInEditMode()) {
                setHasLongPressed(true);
                return mUserLongClickListener.onItemLongClick(view, position, id);
            }
            return false;
        }
    };

    HwRecyclerView.OnItemLongClickListener mUserLongClickListener;
    private ConversationListListener mEditModeListener;

    /**
     * Selects between the animation helper and the legacy mRemovedPositions path for counts,
     * positions and resets. recordRemovedRange only ever reaches the helper.
     */
    private boolean mUseListDeleteHelper = false;

    public ConversationRecycleView(Context context) {
        super(context, null);
    }

    public ConversationRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConversationRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        try {
            mListDeleteHelper = new ListDeleteHelper();
            mUseListDeleteHelper = true;
        } catch (NoSuchMethodError | NoClassDefFoundError | Exception e) {
            // 接口不存在的话，不强行调这个接口
            mUseListDeleteHelper = false;
            CspLog.d(TAG, "mListDeleteAnimationHelper init error");
        }
    }

    @Override
    public void enterEditMode(int mode) {
        super.enterEditMode(mode);
        // Long clicks stay off for as long as edit mode lasts and are restored on exit.
        setLongClickable(false);
        if (mEditModeListener != null) {
            mEditModeListener.onEnterEditMode();
        }
    }

    @Override
    public void exitEditMode() {
        super.exitEditMode();
        setLongClickable(true);
        if (mEditModeListener != null) {
            mEditModeListener.onExitEditMode();
        }
    }

    public void onRangeChanged(int positionStart, int itemCount) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            CspLog.d(TAG, "motionEvent is null when dispatchTouchEvent called");
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownPosition = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }


    public float getDownPosition() {
        return mDownPosition;
    }

    @Override
    public void updateSelection(long threadId, boolean checked) {
        super.updateSelection(threadId, checked);
        invalidate();
    }

    public int updateItemCount(int itemCount) {
        if (!mUseListDeleteHelper) {
            return updateItemCountLegacy(itemCount);
        }

        return mListDeleteHelper != null ? mListDeleteHelper.updateItemCount(itemCount) : itemCount;
    }

    public int updateItemPosition(int position, int scrollDirection) {
        if (!mUseListDeleteHelper) {
            // On the legacy path, scrollDirection 1 maps view positions to later rows. Every other
            // value, including the 0 from getItemPosition, is treated as a database position.
            return computeItemPosition(position, scrollDirection != 1);
        }
        return mListDeleteHelper != null
                ? mListDeleteHelper.updateItemPosition(position, scrollDirection)
                : position;
    }

    public int computeItemPosition(int position, boolean isFromDatabase) {
        // Positions are only mapped within [0, mRealItemCount). A zero count, meaning
        // updateItemCountLegacy has not run, or an out-of-range position returns the input
        // unchanged.
        if (mRealItemCount == 0) {
            CspLog.d(TAG, "updateItemPosition, mRealItemCount error");
            return position;
        }
        if (position < 0 || position >= mRealItemCount) {
            CspLog.d(TAG, "updateItemPosition, input error");
            return position;
        }
        int removedPositionBefore = 0;
        for (Integer removedPosition : mRemovedPositions) {
            if (removedPosition <= position) {
                removedPositionBefore++;
                continue;
            }
        }
        // Rows from the database have already lost the removed rows, so each removed row at or
        // before the position shifts it down by one. With {2,5} removed, position 6 maps to 4.
        if (isFromDatabase) {
            return position - removedPositionBefore;
        }
        if (removedPositionBefore == 0) {
            return position;
        }

        int count = 0;
        // Walks forward from the position over rows not yet removed until as many are counted as
        // were removed at or before it. With 10 rows, {2,5} removed and position 6, rows 7 and 8
        // are counted, so 8 is returned. If the rows run out first, the position comes back
        // unchanged.
        for (int viewPosition = position + 1; viewPosition < mRealItemCount; viewPosition++) {
            if (mRemovedPositions.contains(viewPosition)) {
                continue;
            }
            count++;
            if (count == removedPositionBefore) {
                return viewPosition;
            }
        }
        CspLog.d(TAG, "updateItemPosition err, some item removed, position is out of bound");
        return position;
    }

    public int updateItemCountLegacy(int itemCount) {
        // Stores the full count, which computeItemPosition uses as its upper bound. The visible
        // count excludes removed rows, so 10 rows with 2 removed gives 8.
        mRealItemCount = itemCount;
        return itemCount - mRemovedPositions.size();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            CspLog.d(TAG, "motionEvent is null when onInterceptTouchEvent called");
            return false;
        }
        // Touches are ignored while a delete is in progress.
        if (DeleteThreadListener.isDeleting()) {
            CspLog.d(TAG, "isDeletingConversation no need handle touch event");
            return false;
        }
        // Unlike dispatchTouchEvent, this records the raw Y for every intercepted event, not only
        // ACTION_DOWN.
        mDownPosition = ev.getRawY();
        // In edit mode, ACTION_DOWN is always intercepted so child rows never receive it. The
        // super call still runs so the RecyclerView keeps tracking the gesture.
        if (isInEditMode() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            super.onInterceptTouchEvent(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            CspLog.d(TAG, "motionEvent is null when onTouchEvent called");
            return false;
        }
        // Two or more pointers are a pinch. The event is rewritten to ACTION_CANCEL so the list
        // drops any scroll or click, and the touch listener below also sees the cancel.
        if (mScaleHelper != null && ev.getPointerCount() >= 2) {
            CspLog.i(TAG, "mScaleHandler is not null--");
            mScaleHelper.onScale(ev);
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        // Dispatch the touch event to handler
        if (mHandleTouchListener != null) {
            mHandleTouchListener.onHandleTouch(getListView(), ev);
        }
        // Each new gesture clears the long-press flag set by the internal long-click listener.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            setHasLongPressed(false);
        }
        boolean mHandled = false;
        // An IndexOutOfBoundsException from the list is logged and the event is reported as
        // unhandled.
        try {
            mHandled = super.onTouchEvent(ev);
        } catch (IndexOutOfBoundsException indexOut) {
            CspLog.d(TAG, "onTouchEvent IndexOutOfBoundsException");
        }
        return mHandled;
    }

    /**
     * Records a removed item range (positions without header offset) in the delete animation helper.
     *
     * @param position removed range
     */
    public void recordRemovedRange(HwPositionPair position) {
        if (mListDeleteHelper != null) {
            mListDeleteHelper.recordRemovedRange(position);
        }
    }

    public void clearRemovedItems() {
        if (mRemovedPositions.isEmpty()) {
            return;
        }
        mRemovedPositions.clear();
    }

    public void resetRemovedItems() {
        if (!mUseListDeleteHelper) {
            clearRemovedItems();
        } else {
            if (mListDeleteHelper != null) {
                mListDeleteHelper.clearRemovedRecord();
            }
        }
    }

    public void deleteItemsWithAnimation(List<Object> threadIds, DeleteThreadListener.DeleteCompleteCallback callback) {
        ConversationListAdapter adapter = getConversationAdapter(getAdapter());

        if (adapter == null) {
            return;
        }

        // Pairs hold positions that include the header offset. A swipe delete always yields a
        // single one-row pair.
        List<Object> positionList = new ArrayList<>(4);
        boolean isSwipeDel = adapter.isSwipeMode();
        if (isSwipeDel) {
            int position = adapter.getSwipePosition() + getHeaderViewsCount();
            positionList.add(new HwPositionPair(position, position));
        } else {
            positionList = buildPositionPairs(adapter);
        }
        // Runs before the animation, while the adapter still holds the deleted rows.
        // refreshAfterDelete only runs later, in notifyResult.
        reportDeletedMessages(threadIds, positionList, adapter);
        CspLog.i(TAG, "Operating swipe delete animate."
                + (isSwipeDel ? "Swipe position:" + adapter.getSwipePosition() : ""));
        deleteItemsWithAnimator(positionList, new SwipeDeleteAnimatorCallback(adapter, callback));
    }

    public ConversationListAdapter getConversationAdapter(RecyclerView.Adapter adapter) {
        HeaderRecyclerView.HeaderFooterAdapter headerFooterAdapter = null;
        // Returns null unless the view's adapter is a header/footer wrapper around a
        // ConversationListAdapter.
        if (adapter instanceof HeaderRecyclerView.HeaderFooterAdapter) {
            headerFooterAdapter = (HeaderRecyclerView.HeaderFooterAdapter) adapter;
        }
        if (headerFooterAdapter == null) {
            return null;
        }
        return headerFooterAdapter.getWrappedAdapter() instanceof ConversationListAdapter
                ? (ConversationListAdapter) headerFooterAdapter.getWrappedAdapter() : null;
    }

    public void setAdapter(ConversationListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public RecyclerView.Adapter getCachedAdapter(boolean isForceRefresh) {
        // The unwrapped adapter is resolved once and reused until isForceRefresh is passed.
        if (mCachedAdapter == null || isForceRefresh) {
            if (getAdapter() != null && getAdapter() instanceof HeaderRecyclerView.HeaderFooterAdapter) {
                mCachedAdapter = ((HeaderRecyclerView.HeaderFooterAdapter) getAdapter()).getWrappedAdapter();
            } else {
                mCachedAdapter = getAdapter();
            }
        }
        return mCachedAdapter;
    }

    public void refreshSelectionState() {
        notifySelectionChanged();
    }

    public void refreshSelectionCount() {
        notifySelectionChanged();
    }

    @Override
    public void setAllSelected(boolean isSelected) {
        super.setAllSelected(isSelected);
        invalidate();
    }

    /** The adapter position of the first row on screen, 0 without rows. */
    public int getFirstVisibleViewIndex() {
        return getChildCount() == 0 ? 0 : Math.max(getChildAdapterPosition(getChildAt(0)), 0);
    }

    public void setSupportScale(ScaleGestureUtil.ScaleListener listener) {
        if (MmsConfig.isScaleSupported()) {
            mScaleHelper = ScaleGestureUtil.ScaleGestureHelper.create(getContext(), listener);
        }
    }

    public void setFontScale(float scale) {
        if (mScaleHelper == null) {
            return;
        }
        mScaleHelper.scaleFont(scale);

    }

    public void setHandleTouchListener(HandleTouchListener handleTouchListener) {
        mHandleTouchListener = handleTouchListener;
    }

    public MultiModeRecycleView getListView() {
        return this;
    }

    @Override
    public void setOnItemLongClickListener(HwRecyclerView.OnItemLongClickListener listener) {
        if (listener == null) {
            setOnLongClickListener(null);
        }
        mUserLongClickListener = listener;
        // The internal wrapper is always installed, so a null listener only disables long clicks
        // through the check inside it.
        super.setOnItemLongClickListener(mInternalLongClickListener);
    }

    public void setRecyclerViewListener(ConversationListListener listener) {
        mEditModeListener = listener;
    }

    public interface HandleTouchListener {
        void onHandleTouch(View view, MotionEvent ev);
    }

    /** The header item at the position (1 the first) is at least the height given. */
    public void setHeaderItemHeight(int position, int height) {
        View header = getHeaderViewAt(position - 1);
        if (header != null) {
            header.setMinimumHeight(height);
        }
    }

    /** Tells the listener the selection again, so that the menu of the selection follows it. */
    public void refreshEditMenu() {
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        // Selection counts are only reported while in edit mode.
        if (!isInEditMode()) {
            return;
        }
        if (selectionListener != null) {
            selectionListener.onSizeChanged(getSelectedCount(), getMessageCount());
        }
    }

    private void reportDeletedMessages(List<Object> threadIds, List<Object> pairs, ConversationListAdapter adapter) {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        List<String> positions = new ArrayList<>();
        List<String> contents = new ArrayList<>();

        for (Object item : pairs) {
            if (!(item instanceof Pair)) {
                continue;
            }
            Pair<Integer, Integer> pair = (Pair<Integer, Integer>) item;
            for (int position = pair.first;
                 position <= pair.second; position++) {
                // The pairs carry the header offset, so it is subtracted to get the cursor row.
                // The report keeps the header-offset position.
                Cursor cursor = adapter.getCursor(position - getHeaderViewsCount());
                if (cursor == null) {
                    continue;
                }
                positions.add(String.valueOf(position));

                int index = cursor.getColumnIndex("snippet");
                if (index > -1) {
                    contents.add(cursor.getString(index));
                }
            }
        }

        // Nothing is reported unless at least one row had a snippet column.
        if (contents.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("threadId", threadIds.toString());
        bundle.putString("position", positions.toString());
        bundle.putString("content", contents.toString());

        IpEventController.getInstance().onEvent("sm_conversation_list_service_num_delete", null, bundle);
    }

    @NonNull
    private List<Object> buildPositionPairs(ConversationListAdapter adapter) {
        List<Object> positionList = new ArrayList<>(4);
        int count = getCount();
        int headerCount = getHeaderViewsCount();
        int footerCount = getFooterViewsCount();

        SelectionCache recorder = getRecorder();
        // With no recorder, the list is empty and nothing is animated out.
        if (recorder == null) {
            return positionList;
        }

        // A single selection uses the recorder's stored position without scanning the adapter.
        if (recorder.getIdCount() == 1) {
            int position = recorder.getFirstPosition();
            position += headerCount;
            positionList.add(new HwPositionPair(position, position));
            return positionList;
        }

        int from = -1, to = -1;
        // Merges runs of adjacent selected adapter rows into ranges, then shifts each range by the
        // header count. With one header and rows 2, 3, 4 and 7 selected, the ranges are (3,5) and
        // (8,8).
        for (int i = 0, viewCount = count - headerCount - footerCount; i < viewCount; i++) {
            if (!recorder.containsId(adapter.getItemId(i))) {
                continue;
            }
            if (from != -1) {
                if (i == to + 1) {
                    to++;
                    continue;
                } else {
                    positionList.add(new HwPositionPair(from + headerCount, to + headerCount));
                }
            }
            from = i;
            to = i;
        }
        if (from != -1) {
            positionList.add(new HwPositionPair(from + headerCount, to + headerCount));
        }
        return positionList;
    }

    private static class ListDeleteHelper {
        private HwListDeleteAnimationHelper animationHelper = new HwListDeleteAnimationHelper();

        private void recordRemovedRange(HwPositionPair position) {
            animationHelper.recordRemovedItemRange(position);
        }

        private void clearRemovedRecord() {
            animationHelper.clearRemovedItemsRecord();
        }

        private int updateItemCount(int itemCount) {
            return animationHelper.updateItemCount(itemCount);
        }

        private int updateItemPosition(int position, int scrollDirection) {
            return animationHelper.updateItemPosition(position, scrollDirection);
        }
    }

    private class SwipeDeleteAnimatorCallback implements HwRecyclerView.DeleteAnimatorCallback {
        private ConversationListAdapter conversationAdapter;
        private DeleteThreadListener.DeleteCompleteCallback deleteCallback;

        private SwipeDeleteAnimatorCallback(ConversationListAdapter conversationAdapter,
                DeleteThreadListener.DeleteCompleteCallback callback) {
            this.conversationAdapter = conversationAdapter;
            this.deleteCallback = callback;
        }

        @Override
        public void remove(Object targetPosition) {
            if (targetPosition instanceof HwPositionPair) {
                HwPositionPair pair = (HwPositionPair) targetPosition;
                // The animator supplies positions with headers included, and the recorder expects
                // them without.
                HwPositionPair position2Record = new HwPositionPair(
                        (pair.first - getHeaderViewsCount()), (pair.second - getHeaderViewsCount()));
                recordRemovedRange(position2Record);
            }
        }

        @Override
        public int getPositionByView(View view) {
            if (!(view instanceof HwFrameLayoutListItem)) {
                return -1;
            }
            HwFrameLayoutListItem layoutItem = (HwFrameLayoutListItem) view;
            ConversationListItem listItem = null;
            // Only the first ConversationListItem child is used. Its thread id is then matched
            // against the adapter rows in order.
            for (int i = 0, count = layoutItem.getChildCount(); i < count; i++) {
                if (layoutItem.getChildAt(i) instanceof ConversationListItem) {
                    listItem = (ConversationListItem) layoutItem.getChildAt(i);
                    break;
                }
            }
            if (listItem == null) {
                return -1;
            }
            long threadId = listItem.getItemId();
            for (int i = 0, adapterCount = conversationAdapter.getItemCount(); i < adapterCount; i++) {
                if (threadId == conversationAdapter.getItemId(i)) {
                    // Returned with the header offset. -1 means the view is not a conversation row
                    // or its thread is no longer in the adapter.
                    return i + getHeaderViewsCount();
                }
            }

            return -1;
        }

        @Override
        public int getItemPosition(Object object) {
            if (object instanceof HwPositionPair) {
                HwPositionPair position = (HwPositionPair) object;
                // Direction 0 treats the range start as a database position on the legacy path.
                return updateItemPosition(position.first, 0);
            }
            return -1;
        }

        @Override
        public void notifyResult(boolean isSuccess) {
            // The refresh and the completion callback run whether or not the animation succeeded.
            if (conversationAdapter != null) {
                conversationAdapter.refreshAfterDelete();
            }
            if (deleteCallback != null) {
                deleteCallback.onComplete();
            }
        }
    }
}
