/*
 * Shows a chatbot's persistent menu as a horizontal strip of entries and opens their submenus as
 * popup lists. bind hands the Menu to RcsPersistentMenuAdapter and wires its clicks: entries with
 * a submenu go to showExpandMenu, and plain suggestions go to clickSuggestion, which forwards them
 * to the listener set through setSuggestionClickListenner. Fifty milliseconds after each bind, a
 * blur overlay is shown or hidden according to the adapter's isShowBlur. While shown, it follows
 * scrolling so it disappears once the last entry is fully visible after a scroll toward the end.
 * onFinishInflate must run before bind, because it creates the adapter that bind checks for.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.R;
import com.hihonor.rcs.chatbot.entitiy.SubMenuEntry;
import com.hihonor.rcs.chatbot.menu.Entry;
import com.hihonor.rcs.chatbot.menu.Menu;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.uikit.hwspinner.widget.HwListPopupWindow;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

public class RcsPersistentMenuView extends RelativeLayout {
    /**
     * Delay in milliseconds between bind and the blur update it posts.
     */
    private static final long UPDATE_BLUR_DELAY = 50l;

    private HwRecyclerView mRecyclerView;
    private View mBlurView = null;
    private RcsPersistentMenuAdapter mMenuAdapter;
    /**
     * Adapter of the most recently opened popup; it is replaced on every showExpandMenu call, and
     * the popup's click handler reads this field to look up the tapped row.
     */
    private RcsExpandMenuAdapter mExpandMenuAdapter;

    private RcsMaapCardMessageListItem.SuggestionClickListener mSuggestionClickListener;

    /**
     * Scroll listener that drives the blur view; it is kept so the next blur update can remove it
     * before adding a new one, which leaves at most one attached.
     */
    private RecyclerView.OnScrollListener mBlurScrollListener = null;

    public RcsPersistentMenuView(Context context) {
        super(context);
    }

    public RcsPersistentMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RcsPersistentMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RcsPersistentMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Finds the list and the blur overlay in the inflated layout and gives the list a horizontal,
     * non-reversed layout manager and a fresh adapter; mBlurView is null if the layout has no view
     * with that id, which is why every later use checks it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = findViewById(R.id.rcs_chatbot_menu);
        mBlurView = findViewById(R.id.rcs_chatbot_menu_blur);
        mMenuAdapter = new RcsPersistentMenuAdapter();
        RecycleViewManager layoutManager = new RecycleViewManager(getContext(),
                HwRecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mMenuAdapter);
    }

    /**
     * Null-safe forwarding point for every click that ends in a suggestion, from both the strip
     * and the popup.
     */
    private void clickSuggestion(Suggestion clickSuggest) {
        if (mSuggestionClickListener != null) {
            mSuggestionClickListener.onActionClick(clickSuggest);
        }
    }

    public void setSuggestionClickListenner(
            RcsMaapCardMessageListItem.SuggestionClickListener listener) {
        mSuggestionClickListener = listener;
    }

    /**
     * Does nothing when called before onFinishInflate, since the adapter does not exist yet; each
     * call replaces the adapter's click listener.
     */
    public void bind(Menu menu) {
        if (mMenuAdapter == null) {
            return;
        }

        mMenuAdapter.setMenu(menu);

        mMenuAdapter.setMenuClickListener(new RcsEntryView.OnEntryClickListener() {
            @Override
            public void onShowSubMenu(View view, int level, Menu menu) {
                showExpandMenu(view, menu);
            }

            @Override
            public void onSuggestionClick(Suggestion suggestion) {
                clickSuggestion(suggestion);
            }
        });
        mMenuAdapter.notifyDataSetChanged();

        // The Handler is tied to the calling thread's looper, so bind must run on a thread that
        // has one; the runnable reads isShowBlur 50 ms later, not at bind time.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Removing the previous listener first keeps repeated binds from stacking
                // listeners on the list.
                if (mBlurScrollListener != null) {
                    mRecyclerView.removeOnScrollListener(mBlurScrollListener);
                    mBlurScrollListener = null;
                }
                if (mMenuAdapter.isShowBlur()) {
                    if (mBlurView != null) {
                        mBlurView.setVisibility(View.VISIBLE);
                    }

                    mBlurScrollListener = new RecyclerView.OnScrollListener() {
                        // Direction of the latest scroll step, read by the idle check to tell
                        // whether the user moved toward the end.
                        private boolean isSlidingToLeft = false;

                        @Override
                        public void onScrollStateChanged(
                                @NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (recyclerView == null) {
                                return;
                            }
                            onScollStateChanged(recyclerView, newState, isSlidingToLeft);
                        }

                        @Override
                        public void onScrolled(
                                @NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // A positive dx means the strip moved toward its later entries; a zero
                            // or negative dx clears the flag.
                            isSlidingToLeft = dx > 0;
                        }
                    };
                    mRecyclerView.addOnScrollListener(mBlurScrollListener);

                } else {
                    if (mBlurView != null) {
                        mBlurView.setVisibility(View.GONE);
                    }
                }

            }
        }, UPDATE_BLUR_DELAY);

    }

    /**
     * Acts only when scrolling stops. Example: with 6 entries, if index 5 is the last completely
     * visible one and the final scroll step had dx > 0, the blur hides; stopping with index 4
     * last, or after moving back toward the start, shows it again.
     */
    private void onScollStateChanged(RecyclerView recyclerView, int newState, boolean isSlidingToLeft) {
        LinearLayoutManager layoutManager = null;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        // Returns early for any layout manager that is not linear, since the visibility queries
        // below need one.
        if (layoutManager == null) {
            return;
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Hide the blur once the last item is fully shown after a scroll
            if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1
                    && isSlidingToLeft) {
                if (mBlurView != null) {
                    mBlurView.setVisibility(View.GONE);
                }
            } else {
                if (mBlurView != null) {
                    mBlurView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Redraws all entries from the adapter's current menu; does nothing before inflation.
     */
    public void updatePersistMenuStatus() {
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Auto-measure is off, so onMeasure below alone sets the size. Width is the full spec size and
     * height is item 0's height, or 0 without an item. Example: width spec 1080 and item 0 measures
     * 120 high gives 1080x120. Taller later items are not accounted for.
     */
    private static class RecycleViewManager extends LinearLayoutManager {
        RecycleViewManager(Context context) {
            super(context);
        }

        public RecycleViewManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public RecycleViewManager(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean isAutoMeasureEnabled() {
            return false;
        }

        @Override
        public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state,
                              int widthSpec, int heightSpec) {
            // Any missing input falls back to full width and zero height, the same size used for
            // an empty list.
            if (recycler == null || state == null) {
                setMeasuredDimension(MeasureSpec.getSize(widthSpec), 0);
                return;
            }
            if (state.getItemCount() == 0) {
                setMeasuredDimension(MeasureSpec.getSize(widthSpec), 0);
                return;
            }

            // Height follows the first item, width takes the full spec size
            View itemView = recycler.getViewForPosition(0);
            if (itemView == null) {
                setMeasuredDimension(MeasureSpec.getSize(widthSpec), 0);
                return;
            }
            measureChild(itemView, widthSpec, heightSpec);

            int measuredHeight = itemView.getMeasuredHeight();
            int measuredWidth = MeasureSpec.getSize(widthSpec);
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    /**
     * Finds the widest popup row by measuring every row with UNSPECIFIED specs, so each row
     * reports its natural width. One view is passed back to the adapter for reuse and is dropped
     * only when the view type changes; a single throwaway FrameLayout serves as the parent.
     * Example: rows of 200, 340 and 260 px give 340, and an empty adapter gives 0.
     */
    private int measureMenuItemContentWidth(RcsExpandMenuAdapter listAdapter) {
        View itemView = null;
        int itemType = 0;

        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int count = listAdapter.getCount();
        int maxItemWidth = 0;
        FrameLayout layout = null;

        for (int i = 0; i < count; i++) {
            final int positionType = listAdapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            if (layout == null) {
                layout = new FrameLayout(getContext());
            }
            itemView = listAdapter.getView(i, itemView, layout);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth > maxItemWidth) {
                maxItemWidth = itemWidth;
            }
        }
        return maxItemWidth;
    }

    /**
     * Each call builds a new modal popup anchored to the tapped entry, with a new adapter for the
     * given menu and a width set to its widest row.
     */
    private void showExpandMenu(View view, Menu menu) {
        final HwListPopupWindow listPopupWindow = new HwListPopupWindow(getContext());
        mExpandMenuAdapter = new RcsExpandMenuAdapter(getContext(), menu);

        mExpandMenuAdapter.setMenuClickListener(new RcsExpandMenuView.OnEntryClickListener() {
            @Override
            public void onShowSubMenu(View view, int level, Menu instance) {
                // The level argument is used as the row position in the popup adapter; if no row
                // is found there, the click is ignored.
                SubMenuEntry clickEntry = mExpandMenuAdapter.getItem(level).orElse(null);
                if (clickEntry == null) {
                    return;
                }

                Entry innerEntry = clickEntry.getEntry();

                // Entries without a submenu, and any entry at level 2, act as leaves: their reply
                // and action are copied into a new Suggestion and passed on, and the popup stays
                // open on this path. Other entries flip their expanded state, and the popup list
                // is refreshed in place.
                if (innerEntry.getMenu() == null || clickEntry.getLevel() == 2) {
                    Suggestion suggest = new Suggestion();
                    suggest.setReply(innerEntry.getReply());
                    suggest.setAction(innerEntry.getAction());
                    clickSuggestion(suggest);
                } else {
                    clickEntry.setExpand(!clickEntry.isExpand());
                    mExpandMenuAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuggestionClick(Suggestion suggestion) {
                clickSuggestion(suggestion);
                // A suggestion tapped inside the popup is forwarded first, and then the popup is
                // closed.
                if (listPopupWindow != null && listPopupWindow.isShowing()) {
                    listPopupWindow.dismiss();
                }
            }
        });

        listPopupWindow.setAdapter(mExpandMenuAdapter);
        // show comes last, so that the adapter, width, modality and anchor are all set before the
        // popup appears.
        listPopupWindow.setContentWidth(measureMenuItemContentWidth(mExpandMenuAdapter));
        listPopupWindow.setModal(true);
        listPopupWindow.setAnchorView(view);
        listPopupWindow.show();
    }
}
