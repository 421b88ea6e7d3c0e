/*
 * Splits the full emoji list into pages of rows times columns. Each page is a SafeInsetsGridView
 * with its own adapter, and all pages are wrapped in a SmileyPagerAdapter. The row and column
 * counts come from resources, chosen by PC mode, multi-window mode and orientation. The pages are
 * built once in the constructor, so later configuration changes need a new manager. The first
 * page's adapter is kept for callers, and setOnItemClickListener applies one listener to every
 * page.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.SafeInsetsGridView;
import com.hihonor.mms.util.HwMessageUtils;

import java.util.ArrayList;

/**
 * Helper class that builds the paged emoji grids.
 */
public class SmileyGridManager {
    private ArrayList<SafeInsetsGridView> gridViews;
    private SmileyPagerAdapter pagerAdapter;
    private Context context;
    private EmojiHistoryAdapter firstPageAdapter;

    /**
     * SmileyGridManager constructor
     *
     * @param context the activity context that Smiley belongs to
     */
    public SmileyGridManager(Context context) {
        // Must be set before buildGridViews, because the row, column and orientation helpers read
        // this field rather than the parameter.
        this.context = context;
        gridViews = buildGridViews(context);
        pagerAdapter = new SmileyPagerAdapter(context, gridViews);
    }

    /*
     * Returns a new GridView with the given number of columns as a page of the ViewPager
     */
    private SafeInsetsGridView createGridView(Context context, int columnNum) {
        SafeInsetsGridView view = null;
        // The layout is inflated once for the type check and again for the instance used. If its
        // root is not a SafeInsetsGridView, the method returns null.
        if (View.inflate(context, R.layout.smiley_grid_view, null)
                instanceof SafeInsetsGridView) {
            view = (SafeInsetsGridView) View.inflate(context, R.layout.smiley_grid_view, null);
        }

        if (view != null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.setNumColumns(columnNum);
        }
        if (view != null) {
            // the background color is same with adapter getView
            view.setBackgroundColor(context.getResources()
                    .getColor(LayoutUtils.isNightMode(context)
                    ? R.color.background_transparent : R.color.color_gray_one,
                            context.getTheme()));
        }
        return view;
    }

    /**
     * Returns An array of GridViews in different pages
     *
     * @param context the activity context that Smiley belongs to
     * @return a list with one GridView per page
     */
    private ArrayList<SafeInsetsGridView> buildGridViews(Context context) {
        ArrayList<SafeInsetsGridView> views = new ArrayList<SafeInsetsGridView>();
        EmojiHistoryAdapter combinedEmojiAdapter = null;
        ArrayList<EmojiAdapter.EmojiItem> items = null;
        SafeInsetsGridView view = null;
        EmojiHistoryAdapter subItemAdapter = null;

        // Landscape counts as the emoji layout. sLarge is always false in this class, so only the
        // emoji column counts apply.
        boolean inEmojiLayout = isLandscape();
        int rowCount = getRowCount(inEmojiLayout, false);
        int columnCount = getColumnCount(inEmojiLayout, false);

        combinedEmojiAdapter = new EmojiHistoryAdapter(context,
                R.layout.smiley_face_item_emoji);

        // The total comes from an adapter built without an item list, and that adapter's items are
        // sliced into the pages.
        int totalItemCount = combinedEmojiAdapter.getCount();
        int pageItemCount = rowCount * columnCount;
        int pageCount = 0;

        // The page count is a ceiling division. For example, 50 items at 4 rows by 8 columns give
        // 32 per page: 50 % 32 is 18, so there are 2 pages. A null context gives 0 per page and so
        // no pages.
        if (pageItemCount == 0) {
            // no items fit on a page, so there are no pages
        } else if (totalItemCount % pageItemCount == 0) {
            pageCount = totalItemCount / pageItemCount;
        } else {
            pageCount = (totalItemCount / pageItemCount) + 1;
        }

        for (int i = 0; i < pageCount; i++) {
            view = createGridView(context, columnCount);

            // Caps the page's end index at the total. In the example, page 1 covers indices 32 to
            // 49.
            int max = ((i + 1) * pageItemCount < totalItemCount ? (i + 1) * pageItemCount :
                    totalItemCount);
            items = new ArrayList<EmojiAdapter.EmojiItem>(pageItemCount);
            for (int index = i * pageItemCount; index < max; index++) {
                items.add(combinedEmojiAdapter.getItem(index));
            }

            subItemAdapter = new EmojiHistoryAdapter(context,
                    R.layout.smiley_face_item_emoji, items);

            // Page 0's adapter is kept even when its grid failed to inflate.
            if (i == 0) {
                firstPageAdapter = subItemAdapter;
            }

            // A page whose grid is null is dropped, so later pages move down by one and the page
            // count shrinks.
            if (view != null) {
                view.setAdapter(subItemAdapter);
                views.add(view);
            }
        }

        return views;
    }

    /**
     * Checks in order: PC mode, then multi-window without sLarge, then landscape, then portrait. A
     * null context gives 0.
     */
    private int getColumnCount(boolean inEmojiLayout, boolean sLarge) {
        if (context == null) {
            return 0;
        }
        int smilyColumnLand = context.getResources().getInteger(R.integer.smile_colum_land);
        int smilyColumnLandEmoji =
                context.getResources().getInteger(R.integer.smile_colum_land_emoji);
        int smilyColumnLandPcEmoji =
                context.getResources().getInteger(R.integer.smile_colum_pc_land_emoji);
        if (HwMessageUtils.isPCMode()) {
            return smilyColumnLandPcEmoji;
        }
        boolean inMultiWindow = false;
        if (context instanceof Activity) {
            inMultiWindow = ((Activity) context).isInMultiWindowMode();
        }
        if (inMultiWindow && !sLarge) {
            return context.getResources().getInteger(R.integer.smile_colum_multiwindow_emoji);
        } else if (inEmojiLayout) {
            return sLarge ? smilyColumnLand : smilyColumnLandEmoji;
        } else {
            int smilyColumn = context.getResources().getInteger(R.integer.smile_colum);
            int smilyColumnEmoji = context.getResources().getInteger(R.integer.smile_colum_emoji);
            return sLarge ? smilyColumn : smilyColumnEmoji;
        }
    }

    private int getRowCount(boolean inEmojiLayout, boolean sLarge) {
        if (context == null) {
            return 0;
        }
        int smileyRowLand = context.getResources().getInteger(R.integer.row_land);
        int smileyRowLandPcEmoji = context.getResources().getInteger(R.integer.row_pc_land_emoji);
        if (HwMessageUtils.isPCMode()) {
            return smileyRowLandPcEmoji;
        }
        boolean inMultiWindow = false;
        if (context instanceof Activity) {
            inMultiWindow = ((Activity) context).isInMultiWindowMode();
        }
        // Multi-window uses its own emoji row count. With sLarge it falls back to the landscape
        // row count.
        if (inMultiWindow && !sLarge) {
            return context.getResources().getInteger(R.integer.row_multiwindow_emoji);
        } else if (inMultiWindow && sLarge) {
            return smileyRowLand;
        } else {
            int smilyRowLandEmoji = context.getResources().getInteger(R.integer.row_land_emoji);
            if (inEmojiLayout) {
                return sLarge ? smileyRowLand : smilyRowLandEmoji;
            } else {
                // Portrait returns the same row count whether sLarge is set or not.
                int smileyRow = context.getResources().getInteger(R.integer.row_smile);
               return smileyRow;
            }
        }
    }

    /**
     * A null context counts as portrait.
     */
    private boolean isLandscape() {
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns the PagerAdapter that holds the grid pages
     * @return SmileyPagerAdapter
     */
    public SmileyPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public EmojiHistoryAdapter getFirstPageAdapter() {
        return firstPageAdapter;
    }

    /**
     * Sets the listener to be called when a SmileyFaceItem is clicked.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onClickListener) {
        // Covers only the grids built in the constructor; a grid that failed to inflate gets no
        // listener.
        if (gridViews == null) {
            return;
        }

        int pageCount = gridViews.size();
        for (int i = 0; i < pageCount; i++) {
            gridViews.get(i).setOnItemClickListener(onClickListener);
        }
    }
}
