/*
 * Wraps a conversation list with an alphabetical fast-scroll index. Each constructor creates an
 * AlphaIndexScroller bound to this view, touches reach that scroller before the list, and callers
 * feed it items through setIndexerItems. The star flag and the indexed listener are kept in fields
 * so they can be applied when the scroller is created or refreshed. setIncludeStar only takes
 * effect on a later setFastScrollEnabled(true) call made while the scroller already exists.
 */
package com.android.rcs.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.hihonor.mms.ui.ConversationRecycleView;

import java.util.Arrays;

import util.CastUtils;

/**
 * wrapper for AlphaIndexScroller.
 */
public class AlphabeticalRecyclerView extends ConversationRecycleView {

    private AlphaIndexScroller fastScrollIndexer;
    private AlphaIndexScroller.OnIndexedListener indexerListener;
    private boolean includeStar = false;

    public AlphabeticalRecyclerView(Context context) {
        super(context);
        enableFastScroll(true);
    }

    public AlphabeticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableFastScroll(true);
    }

    public AlphabeticalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        enableFastScroll(true);
    }

    /**
     * When enabling, the first call builds the scroller and hands it the stored listener. Later
     * calls keep the same scroller and reapply includeStar and the dynamic properties from the
     * context. Disabling removes it as an item decoration and drops it, which turns
     * setIndexerItems and touch routing into no-ops.
     */
    private void enableFastScroll(boolean enabled) {
        if (enabled) {
            if (fastScrollIndexer == null) {
                fastScrollIndexer = new AlphaIndexScroller(getContext(), this);
                fastScrollIndexer.setOnIndexedListener(indexerListener);
            } else {
                fastScrollIndexer.setIncludeStar(includeStar);
                fastScrollIndexer.initDynamicProp(getContext());
            }
        } else {
            removeItemDecoration(fastScrollIndexer);
            fastScrollIndexer = null;
        }
    }

    public void setIndexerItems(Object[] itemsToIndex) {
        if (fastScrollIndexer != null) {
            fastScrollIndexer.populateIndexerArray(Arrays.asList(itemsToIndex));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The scroller sees each event first, and if it claims the event the list neither scrolls
        // nor receives it.
        if (fastScrollIndexer != null && fastScrollIndexer.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void handleScrollToTop() {
        LinearLayoutManager linearLayoutManager
                = CastUtils.castOrNull(LinearLayoutManager.class, getLayoutManager());
        if (linearLayoutManager == null) {
            Log.w("AlphabeticalRecyclerView", "handleScrollToTop: linearLayoutManager is null");
            return;
        }
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        // Long jumps are shortened: with the first visible row at 200, the list jumps to position
        // 36 and only animates the remaining 36 rows to the top; at 36 or below it animates the
        // whole way.
        if (firstVisibleItem > 36) {
            linearLayoutManager.scrollToPosition(36);
        }
        smoothScrollToPosition(0);
        super.handleScrollToTop();
    }

    /** The indexer lays itself out for the activity's window (in multi-window mode, for instance). */
    public void setActivity(Activity activity) {
        if (fastScrollIndexer != null && activity != null) {
            fastScrollIndexer.initDynamicProp(activity);
        }
    }

    public void setFastScrollEnabled(boolean fastScrollEnabled) {
        enableFastScroll(fastScrollEnabled);
    }

    public void setIncludeStar(boolean star) {
        includeStar = star;
    }

    public void setOverLayIndexerListener(AlphaIndexScroller.OnIndexedListener indexerListener) {
        if (fastScrollIndexer != null) {
            fastScrollIndexer.setOnIndexedListener(indexerListener);
            this.indexerListener = indexerListener;
        }
    }
}
