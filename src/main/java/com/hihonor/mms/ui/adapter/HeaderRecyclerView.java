/*
 * Adds fixed header and footer views around any RecyclerView adapter by wrapping it in a
 * HeaderFooterAdapter when setAdapter is called. The view and the wrapper share the same two
 * SparseArrayCompat maps, so headers or footers added or removed before or after setAdapter are
 * seen by the wrapper. The wrapper's positions run headers first, then the wrapped adapter's
 * items, then footers. Each fixed view's map key is also its view type, which onCreateViewHolder
 * uses to return that view instead of asking the wrapped adapter. A data observer shifts the
 * wrapped adapter's change notifications past the headers, and setAdapter detaches the old
 * wrapper's observer before wrapping the new adapter.
 */
package com.hihonor.mms.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.uikit.hwrecyclerview.card.HnWrapperAdapterCallBack;

import ui.sim.OnItemClickListener;

public class HeaderRecyclerView extends RecyclerViewEx {
    private static final String TAG = "HeaderRecyclerView";
    /**
     * Kept only to pass to each new HeaderFooterAdapter, which uses it for its fallback empty
     * view.
     */
    private Context context;
    /**
     * Maps view type key to header view. The same instance is handed to the wrapper, so changes
     * here show up in its positions. The map is sorted by key, so headers appear in the order they
     * were added.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    /**
     * One counter serves headers and footers alike and only grows, so a key is never reused after
     * a removal. Example: after two addHeaderView calls and one addFooterView, the footer key is 2
     * plus the footer offset.
     */
    private int nextFixedViewKey;
    /**
     * The HeaderFooterAdapter actually installed on the RecyclerView. It is null until setAdapter,
     * and until then the add methods only update the maps without notifying.
     */
    private Adapter wrapperAdapter;

    /**
     * Holder for header, footer and fallback views. The wrapper never binds these and keeps the
     * wrapped adapter's attach, detach and recycle callbacks away from them.
     */
    private static class FixedViewHolder extends ViewHolder implements OnClickListener {
        private OnItemClickListener clickListener;

        public FixedViewHolder(View view, boolean isFooterView, OnItemClickListener itemClickListener) {
            super(view);
            // Only headers get the click handler; footers, and any holder built with a null
            // listener, stay unclickable here.
            if (!isFooterView && itemClickListener != null) {
                this.clickListener = itemClickListener;
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (this.clickListener != null) {
                // The position is in the wrapper's numbering, so for a header it equals the
                // header's index.
                this.clickListener.onItemClick(view, getPosition(), getItemId());
            }
        }
    }

    public static class HeaderFooterAdapter extends RecyclerViewEx.RecyclerViewAdapter<ViewHolder> implements HnWrapperAdapterCallBack {
        private Context context;
        /**
         * Relays the wrapped adapter's changes to the RecyclerView, shifted past the headers.
         * Example: with two headers, an insert at wrapped position 3 becomes
         * notifyItemRangeInserted(5, itemCount).
         */
        private AdapterDataObserver dataObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                HeaderFooterAdapter.this.notifyRecyclerView();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                HeaderFooterAdapter.this.notifyItemRangeChanged(positionStart + HeaderFooterAdapter.this.getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                HeaderFooterAdapter.this.notifyItemRangeInserted(positionStart + HeaderFooterAdapter.this.getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                int headerViewCount = HeaderFooterAdapter.this.getHeadersCount();
                HeaderFooterAdapter.this.notifyItemMoved(fromPosition + headerViewCount, toPosition + headerViewCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                HeaderFooterAdapter.this.notifyItemRangeRemoved(positionStart + HeaderFooterAdapter.this.getHeadersCount(), itemCount);
            }
        };
        private OnItemClickListener itemClickListener;
        private SparseArrayCompat<View> footerViews;
        private SparseArrayCompat<View> headerViews;
        private Adapter<ViewHolder> wrappedAdapter;

        /**
         * The maps are stored by reference, not copied, which is how later add and remove calls on
         * the view reach this adapter.
         */
        HeaderFooterAdapter(SparseArrayCompat<View> headerViews, SparseArrayCompat<View> footerViews, Adapter<ViewHolder> adapter, Context context) {
            this.headerViews = headerViews;
            this.footerViews = footerViews;
            this.context = context;
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.unregisterAdapterDataObserver(this.dataObserver);
            }
            this.wrappedAdapter = adapter;
            // Registering the observer lets the wrapped adapter's changes reach this wrapper;
            // setAdapter unregisters it when this wrapper is replaced.
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.registerAdapterDataObserver(this.dataObserver);
            }
        }

        private int getAdapterItemCount() {
            return this.wrappedAdapter != null ? this.wrappedAdapter.getItemCount() : 0;
        }

        @Override
        public Adapter getAdapter() {
            return this.wrappedAdapter;
        }

        public int getHeadersCount() {
            return this.headerViews != null ? this.headerViews.size() : 0;
        }

        @Override
        public int getItemCount() {
            // Headers, then wrapped items, then footers. Example: 2 headers, 3 items and 1 footer
            // give 6 positions.
            return getFooterViewsCount() + (getHeadersCount() + getAdapterItemCount());
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 2 headers, 3 wrapped items and 1 footer: position 1 returns the second
            // header key, position 4 maps to wrapped position 2, and position 5 gives footerIndex
            // 0 and the footer key.
            int numHeaders = getHeadersCount();
            if (position < numHeaders && this.headerViews != null) {
                return this.headerViews.keyAt(position);
            }
            int adjPosition = position - numHeaders;
            int adapterCount = 0;
            // With no wrapped adapter, adapterCount stays 0, so positions after the headers go
            // straight to the footers.
            if (this.wrappedAdapter != null) {
                adapterCount = this.wrappedAdapter.getItemCount();
                if (adjPosition < adapterCount) {
                    return this.wrappedAdapter.getItemViewType(adjPosition);
                }
            }
            int numFooters = getFooterViewsCount();
            int footerIndex = adjPosition - adapterCount;
            if (footerIndex < numFooters && this.footerViews != null) {
                return this.footerViews.keyAt(footerIndex);
            }
            // Reached only for a position past all the footers.
            return Integer.MAX_VALUE;
        }

        public Adapter getWrappedAdapter() {
            return this.wrappedAdapter;
        }

        public int getFooterViewsCount() {
            return this.footerViews != null ? this.footerViews.size() : 0;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.onAttachedToRecyclerView(recyclerView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Header and footer views are fixed and need no binding. Only positions inside the
            // wrapped range are bound, after subtracting the header count.
            int numHeaders = getHeadersCount();
            if (position >= numHeaders) {
                int adjPosition = position - numHeaders;
                if (this.wrappedAdapter != null && adjPosition < this.wrappedAdapter.getItemCount()) {
                    this.wrappedAdapter.onBindViewHolder(holder, adjPosition);
                }
            }
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Header keys are checked first, then footer keys. A wrapped adapter type equal to one
            // of these keys would therefore get the fixed view instead of its own holder.
            if (this.headerViews != null && this.headerViews.get(viewType) != null) {
                return new FixedViewHolder(this.headerViews.get(viewType), false, this.itemClickListener);
            }
            if (this.footerViews != null && this.footerViews.get(viewType) != null) {
                return new FixedViewHolder(this.footerViews.get(viewType), true, this.itemClickListener);
            }
            CspLog.log(HeaderRecyclerView.TAG, "onCreateViewHolder, viewType no match header view.");
            if (this.wrappedAdapter != null) {
                return this.wrappedAdapter.onCreateViewHolder(parent, viewType);
            }
            CspLog.log(HeaderRecyclerView.TAG, "onCreateViewHolder, viewType does not match.");
            // With no wrapped adapter, an empty view goes into a FixedViewHolder, which the later
            // callbacks skip.
            return new FixedViewHolder(new View(this.context), false, this.itemClickListener);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            if (this.wrappedAdapter != null) {
                this.wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            // Fixed holders were not created by the wrapped adapter, so it never sees them.
            if (!(holder instanceof FixedViewHolder) && this.wrappedAdapter != null) {
                this.wrappedAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder) && this.wrappedAdapter != null) {
                this.wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder) && this.wrappedAdapter != null) {
                this.wrappedAdapter.onViewRecycled(holder);
            }
        }

        private boolean removeFooter(View view) {
            if (view == null || this.footerViews == null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("removeFooter, view is null: ");
                stringBuilder.append(view == null);
                stringBuilder.append(", mFooterViews is null: ");
                stringBuilder.append(this.footerViews == null);
                CspLog.log(HeaderRecyclerView.TAG, stringBuilder.toString());
                return false;
            }
            // indexOfValue matches by reference. The footer's index plus the header and
            // wrapped-item counts gives its position: footer 0 with 2 headers and 3 items is
            // position 5.
            int index = this.footerViews.indexOfValue(view);
            if (index < 0) {
                return false;
            }
            this.footerViews.removeAt(index);
            notifyItemRemoved((getHeadersCount() + getAdapterItemCount()) + index);
            return true;
        }

        private boolean removeHeader(View view) {
            if (view == null || this.headerViews == null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("removeHeader, view is null: ");
                stringBuilder.append(view == null);
                stringBuilder.append(", mHeaderViews is null: ");
                stringBuilder.append(this.headerViews == null);
                CspLog.log(HeaderRecyclerView.TAG, stringBuilder.toString());
                return false;
            }
            int index = this.headerViews.indexOfValue(view);
            if (index < 0) {
                return false;
            }
            this.headerViews.removeAt(index);
            // A header's index equals its position. notifyRecyclerView follows, as it does in the
            // observer's onChanged.
            notifyItemRemoved(index);
            notifyRecyclerView();
            return true;
        }
    }

    public HeaderRecyclerView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public HeaderRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HeaderRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Removes the view from the map if it is present. When the wrapper has already removed it from
     * the same shared map, this finds nothing and does nothing. With no wrapper installed, this is
     * the step that drops the view.
     */
    private void removeFixedView(View view, SparseArrayCompat<View> views) {
        if (view == null || views == null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("removeFixedView, view is null: ");
            stringBuilder.append(view == null);
            stringBuilder.append(", sparseArray is null: ");
            stringBuilder.append(views == null);
            CspLog.log(TAG, stringBuilder.toString());
            return;
        }
        int index = views.indexOfValue(view);
        if (index >= 0) {
            views.removeAt(index);
        }
    }

    /**
     * Each call builds a fresh wrapper over the shared maps.
     */
    private Adapter wrapAdapter(SparseArrayCompat<View> headerViews, SparseArrayCompat<View> footerViews, Adapter adapter, Context context) {
        return new HeaderFooterAdapter(headerViews, footerViews, adapter, context);
    }

    public void addFooterView(View v) {
        if (v == null || this.footerViews == null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("addFooterView, view is null: ");
            stringBuilder.append(v == null);
            stringBuilder.append(", mFooterViews is null: ");
            stringBuilder.append(this.footerViews == null);
            CspLog.log(TAG, stringBuilder.toString());
            return;
        }
        // footer view types are keyed from a high offset so they differ from the wrapped adapter's types
        this.footerViews.put(this.nextFixedViewKey + 536870911, v);
        this.nextFixedViewKey++;
        if (this.wrapperAdapter != null) {
            // The new footer has the largest footer key, so it sits at the wrapper's last
            // position.
            this.wrapperAdapter.notifyItemInserted(this.wrapperAdapter.getItemCount() - 1);
        }
    }

    public void addHeaderView(View v) {
        if (v == null || this.headerViews == null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("addHeaderView, view is null: ");
            stringBuilder.append(v == null);
            stringBuilder.append(", mHeaderViews is null: ");
            stringBuilder.append(this.headerViews == null);
            CspLog.log(TAG, stringBuilder.toString());
            return;
        }
        // header view types are keyed from a high offset so they differ from the wrapped adapter's types
        this.headerViews.put(this.nextFixedViewKey + 1073741823, v);
        this.nextFixedViewKey++;
        if (this.wrapperAdapter != null) {
            // The new header has the largest header key, so it is the last header, at index size -
            // 1.
            this.wrapperAdapter.notifyItemInserted(this.headerViews.size() - 1);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Downward scrolling uses the default check; only upward scrolling is refined.
        if (direction > 0) {
            return super.canScrollVertically(direction);
        }
        int scrollRange = computeVerticalScrollRange();
        // Content that already fits the viewport cannot scroll up.
        if (scrollRange == computeVerticalScrollExtent()) {
            return false;
        }
        // find the first child with a non-zero height
        int i = 0;
        int realHeadPosition = -1;
        // getChildAt returns null past the attached children, and the loop skips these while
        // counting up to the adapter's item count.
        while (i < getCount()) {
            if (getChildAt(i) == null || getChildAt(i).getHeight() == 0) {
                i++;
            } else {
                realHeadPosition = i;
                break;
            }
        }
        // Returns false when no child has a height.
        if (realHeadPosition == -1) {
            return false;
        }
        int count = getCount();
        if (count == 0) {
            return super.canScrollVertically(direction);
        }
        // Estimates one item's height as ceil(range / count) and allows upward scrolling only once
        // the offset passes the zero-height leading children. Example: with range 1000, 4 items
        // and the first sized child at 1, the threshold is 250, so offset 300 returns true and 200
        // returns false. When that child is at 0, any positive offset is enough.
        return ((double) computeVerticalScrollOffset()) - (((double) realHeadPosition) * Math.ceil((double) (((float) computeVerticalScrollRange()) / ((float) count)))) > 0.0d;
    }

    public int getCount() {
        // Counts headers and footers as well as the wrapped items.
        return this.wrapperAdapter != null ? this.wrapperAdapter.getItemCount() : 0;
    }

    public int getFooterViewsCount() {
        return this.footerViews.size();
    }

    /** The header view at the index (0 the first), null past the headers. */
    public View getHeaderViewAt(int index) {
        // Index order is key order, which is the order the headers were added.
        return index >= 0 && index < this.headerViews.size() ? this.headerViews.valueAt(index) : null;
    }

    public int getHeaderViewsCount() {
        return this.headerViews.size();
    }

    public boolean removeFooterView(View v) {
        if (this.footerViews != null && this.footerViews.size() > 0) {
            boolean removeSuccess = false;
            // The wrapper removes the view from the shared map and notifies, and the return value
            // reflects only that step. Without a wrapper, removeFixedView still drops the view but
            // false is returned.
            if (this.wrapperAdapter instanceof HeaderFooterAdapter) {
                removeSuccess = ((HeaderFooterAdapter) this.wrapperAdapter).removeFooter(v);
            }
            removeFixedView(v, this.footerViews);
            return removeSuccess;
        }
        return false;
    }

    public boolean removeHeaderView(View v) {
        if (this.headerViews != null && this.headerViews.size() > 0) {
            boolean removeSuccess = false;
            // Works as removeFooterView does, with the same return value rule.
            if (this.wrapperAdapter instanceof HeaderFooterAdapter) {
                removeSuccess = ((HeaderFooterAdapter) this.wrapperAdapter).removeHeader(v);
            }
            removeFixedView(v, this.headerViews);
            return removeSuccess;
        }
        return false;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old wrapper stops listening to its wrapped adapter, so that adapter's later changes
        // don't reach a wrapper that is no longer installed.
        if (this.wrapperAdapter instanceof HeaderFooterAdapter) {
            HeaderFooterAdapter oldAdapter = (HeaderFooterAdapter) this.wrapperAdapter;
            if (oldAdapter.wrappedAdapter != null) {
                oldAdapter.wrappedAdapter.unregisterAdapterDataObserver(oldAdapter.dataObserver);
            }
        }
        // The new wrapper reuses the same header and footer maps, so fixed views survive an
        // adapter swap.
        this.wrapperAdapter = wrapAdapter(this.headerViews, this.footerViews, adapter, this.context);
        super.setAdapter(this.wrapperAdapter);
    }
}
