package com.hihonor.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import com.hihonor.mms.R;

/**
 * The search field of the conversation list: a search view put into a search header that holds
 * none of its own, with the query the list is searching for.
 */
public class SearchWrapper {
    private final Activity activity;
    private final SearchView searchView;
    private int listMode;
    private int listSubMode;
    private int viewMode;
    private String currentText = "";
    private String committedQuery = "";

    public SearchWrapper(Activity activity) {
        this.activity = activity;
        if (activity == null) {
            searchView = null;
            return;
        }
        searchView = new SearchView(activity);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(activity.getString(R.string.search_hint));
    }

    /**
     * The list's mode and sub mode, which the search results are shown in.
     */
    public void setModes(int listMode, int listSubMode) {
        this.listMode = listMode;
        this.listSubMode = listSubMode;
    }

    /**
     * The list's view mode; in edit mode (2) the search field takes no input.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        setSearchEnabled(viewMode != 2);
    }

    /**
     * Puts the search view into a container, at the given child index (or last). A container that
     * holds the list's own search box (inner_search_view) keeps that one box: the user types there.
     */
    public void attachToContainer(View containerView, int index) {
        if (searchView == null || !(containerView instanceof ViewGroup)
                || containerView.findViewById(R.id.inner_search_view) != null) {
            return;
        }
        ViewGroup container = (ViewGroup) containerView;
        if (searchView.getParent() instanceof ViewGroup) {
            ((ViewGroup) searchView.getParent()).removeView(searchView);
        }
        container.addView(searchView, Math.min(Math.max(index, 0), container.getChildCount()));
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public void setSearchEnabled(boolean enabled) {
        if (searchView != null) {
            searchView.setEnabled(enabled);
            searchView.setFocusable(enabled);
            View queryField = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            if (queryField != null) {
                queryField.setEnabled(enabled);
                queryField.setFocusable(enabled);
                queryField.setFocusableInTouchMode(enabled);
            }
        }
    }

    public void setSearchVisible(boolean visible) {
        if (searchView != null) {
            searchView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Moves the search field in from the start by the given dp.
     */
    public void setOffset(int offsetDp) {
        if (searchView != null) {
            int offset = (int) (offsetDp * searchView.getResources().getDisplayMetrics().density + 0.5f);
            searchView.setPaddingRelative(offset, searchView.getPaddingTop(), searchView.getPaddingEnd(),
                    searchView.getPaddingBottom());
        }
    }

    public void setSearchClickListener(View.OnClickListener listener) {
        if (searchView != null) {
            searchView.setOnSearchClickListener(listener);
            searchView.setOnClickListener(listener);
        }
    }

    /**
     * Shows a query in the field without searching again.
     */
    public void setQueryText(String text) {
        if (searchView != null) {
            currentText = text == null ? "" : text;
            searchView.setQuery(currentText, false);
        }
    }

    public void onTextChanged(String text) {
        currentText = text == null ? "" : text;
    }

    /**
     * The list searched for this query.
     */
    public void onQueryCommitted(String query) {
        committedQuery = query == null ? "" : query.trim();
    }

    /**
     * True while the field is shown with something typed or searched in it.
     */
    public boolean isSearchShown() {
        return searchView != null && searchView.getVisibility() == View.VISIBLE
                && searchView.getParent() != null
                && (searchView.hasFocus() || !currentText.isEmpty() || !committedQuery.isEmpty());
    }

    /**
     * Leaves the search: the field is emptied, loses focus and the keyboard goes.
     */
    public void dismissSearch() {
        if (searchView == null) {
            return;
        }
        currentText = "";
        committedQuery = "";
        searchView.setQuery("", false);
        searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    /**
     * Takes the field out of its container and drops its listeners.
     */
    public void releaseSearch() {
        if (searchView == null) {
            return;
        }
        searchView.setOnQueryTextListener(null);
        searchView.setOnSearchClickListener(null);
        searchView.setOnClickListener(null);
        if (searchView.getParent() instanceof ViewGroup) {
            ((ViewGroup) searchView.getParent()).removeView(searchView);
        }
    }
}
