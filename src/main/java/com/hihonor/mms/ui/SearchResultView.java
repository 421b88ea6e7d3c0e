/*
 * A search-result list that keeps its own edit-mode flag next to the parent's edit mode, turning
 * long-click off while editing and telling a listener on each change. Select-all walks every
 * result position and checks only the items the search cursor adapter reports as RCS messages,
 * handing their ids to the recorder. That adapter is reached by unwrapping a header/footer
 * wrapper. While the flag is set, touch interception takes each gesture from its down event
 * onward.
 */
package com.hihonor.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.ui.adapter.HeaderRecyclerView;
import com.hihonor.mms.util.SelectionCache.ChangeListener;

import java.util.HashSet;

import app.conversation2.SearchCursorAdapter;

public class SearchResultView extends MultiModeRecycleView {
    private SearchResultListener searchResultListener;
    /**
     * Only enterEditMode sets this and only exitEditMode clears it; refreshSelectionCount tests
     * isInEditMode instead, not this flag.
     */
    private boolean editModeActive = false;

    public SearchResultView(Context context) {
        this(context, null);
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SearchResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiModeRecycleView getListView() {
        return this;
    }

    @Override
    public void enterEditMode(int position) {
        super.enterEditMode(position);
        // Long-click stays off until exitEditMode restores it, and the listener runs only after
        // the flag is updated, so it already sees the new state.
        setLongClickable(false);
        editModeActive = true;
        if (null != searchResultListener) {
            searchResultListener.onEnterEditMode();
        }
    }

    @Override
    public void exitEditMode() {
        super.exitEditMode();
        setLongClickable(true);
        editModeActive = false;
        if (null != searchResultListener) {
            searchResultListener.onExitEditMode();
        }
    }

    @Nullable
    public RecyclerView.Adapter getSearchResultAdapter() {
        // Returns the SearchCursorAdapter only when the set adapter is a HeaderFooterAdapter
        // wrapping one; a bare SearchCursorAdapter or any other wrapped adapter yields null.
        RecyclerView.Adapter adapter = super.getAdapter();
        if (adapter == null) {
            return null;
        }
        SearchCursorAdapter rcsSearchCursorAdapter = null;
        HeaderRecyclerView.HeaderFooterAdapter headerFooterAdapter =
                adapter instanceof HeaderRecyclerView.HeaderFooterAdapter
                        ? (HeaderRecyclerView.HeaderFooterAdapter) adapter
                        : null;
        if (headerFooterAdapter == null) {
            return null;
        }
        if (headerFooterAdapter.getWrappedAdapter() instanceof SearchCursorAdapter) {
            rcsSearchCursorAdapter =
                    (SearchCursorAdapter) headerFooterAdapter.getWrappedAdapter();
        }
        return rcsSearchCursorAdapter;
    }

    @Override
    public void applySelectAll(boolean selectAll, boolean fullSelect) {
        HashSet<Long> checkedMsgs;
        // Deselecting clears choices and the recorder; selecting builds a fresh id set that
        // replaces the recorder's ids. Both branches then update the views' checked state.
        if (!selectAll) {
            clearChoices();
            recorder.clearAll();
        } else {
            checkedMsgs = new HashSet<>();
            collectCheckedIds(checkedMsgs);
            recorder.setIds(checkedMsgs);
        }
        setAllViewsChecked(selectAll);
    }

    /**
     * Checks the matching items and collects their ids.
     *
     * @param checkedMsgs id set
     */
    private void collectCheckedIds(HashSet<Long> checkedMsgs) {
        int total = getMessageCount();
        // List positions include headers, so item i is checked at getHeaderViewsCount() + i; with
        // one header, item 0 maps to list position 1.
        for (int i = 0; i < total; i++) {
            RecyclerView.Adapter adapter = getSearchResultAdapter();
            if (adapter instanceof SearchCursorAdapter) {
                SearchCursorAdapter wrapAdapter = (SearchCursorAdapter) adapter;
                boolean isRcsMessage = wrapAdapter.isRcsMessageAt(i);
                if (isRcsMessage) {
                    long messageId = wrapAdapter.getItemId(i);
                    setItemChecked(getHeaderViewsCount() + i, true);
                    checkedMsgs.add(messageId);
                }
            }
            // Every position is passed to the recorder, while only RCS items are checked and have
            // their ids collected.
            recorder.addPosition(i);
        }
    }

    private void refreshSelectionCount() {
        // A report is sent only when isInEditMode is true and a listener is set, and it passes the
        // selected count and the total message count.
        if (isInEditMode()) {
            if (null != selectionListener) {
                selectionListener.onSizeChanged(getSelectedCount(), getMessageCount());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isEditModeActive() && event.getAction() == MotionEvent.ACTION_DOWN) {
            // In edit mode the down event is consumed here instead of reaching the children
            super.onInterceptTouchEvent(event);
            // Returning true sends the rest of the gesture to this view's onTouchEvent, while the
            // super call still lets the parent see the down event.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    public boolean isEditModeActive() {
        return editModeActive;
    }

    public void updateSelectionCount() {
        refreshSelectionCount();
    }

    /** The results offer their context menu (forward, delete...) in the activity's window. */
    public void setActivity(Activity activity) {
        // The activity must be non-null.
        activity.registerForContextMenu(this);
    }

    public void setSearchResultRecycleViewListener(SearchResultListener listener) {
        this.searchResultListener = listener;
    }

}
