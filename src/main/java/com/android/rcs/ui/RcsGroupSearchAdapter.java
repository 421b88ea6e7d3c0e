/*
 * Binds rows of a group-search cursor into RecyclerView items inflated from the search item
 * layout. Each RcsSearchGroupListItem receives its row along with a ContactCache and a
 * String-to-Pattern map, and every item shares those two. The map is emptied whenever the cursor
 * is swapped, so whatever it holds lasts only for one cursor.
 */
package com.android.rcs.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.adapter.CursorRecyclerAdapter;

import rcs.group.ContactCache;

import java.util.HashMap;
import java.util.regex.Pattern;

public class RcsGroupSearchAdapter extends CursorRecyclerAdapter {
    /**
     * Passed to every bound item through bind and cleared in changeCursor, so entries never
     * outlive the cursor they were built for.
     */
    HashMap<String, Pattern> patternCache = new HashMap<String, Pattern>();
    private ContactCache matchHelper = null;
    private SearchBarController searchBar;
    private boolean searchActive = false;

    public RcsGroupSearchAdapter(@NonNull Context context, Cursor c) {
        super(context, c);
        matchHelper = new ContactCache();
        mContext = context;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        patternCache.clear();
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // Returning here leaves the holder's view showing whatever it was last bound to.
        if (viewHolder == null || cursor == null) {
            CspLog.error("RcsGroupSearchAdapter", "[bindViewHolder] error : holder or cursor is null");
            return;
        }
        View listItem = viewHolder.itemView;
        // Only RcsSearchGroupListItem views are bound, and any other item view is left untouched.
        if (listItem instanceof RcsSearchGroupListItem) {
            RcsSearchGroupListItem groupItem = (RcsSearchGroupListItem) listItem;
            SafeInsetsUtils.applyDefaultPadding(groupItem, true, true);
            groupItem.bind(mContext, cursor, matchHelper, patternCache);
        }
    }

    public ContactCache getMatchHelper() {
        return matchHelper;
    }

    public void setSearchActive(boolean isActive) {
        searchActive = isActive;
    }

    /**
     * Left empty, so nothing is done here when the base adapter reports changed content.
     */
    @Override
    protected void onContentChanged() {}

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.rcs_group_list_search_item, parent, false);
        return new SearchViewHolder(view);
    }

    public void setSearchBar(SearchBarController searchBar) {
        this.searchBar = searchBar;
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        private SearchViewHolder(View view) {
            super(view);
        }
    }
}
