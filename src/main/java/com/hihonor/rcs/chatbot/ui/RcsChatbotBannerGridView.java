/*
 * Lays out the chatbot banner grid so each row is as tall as its tallest tile and the columns are
 * spread out until the first and last touch the edges. onMeasure has to run first. It measures
 * each adapter view off-screen, records the row heights, the tile width and the counts, and sets
 * the grid height to fit all rows. layoutChildren then repositions the children from those fields
 * after the normal grid layout.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.android.widget.HwGridView;

public class RcsChatbotBannerGridView extends HwGridView {

    /**
     * Height of the tallest measured tile in each row. It is filled by onMeasure and stays null
     * until then.
     */
    private int[] mMaxRowHeight;
    private int mTotalRow;
    private int mItemCount;
    private int mTotalColumn;
    /**
     * Width of the last measured tile; layoutChildren gives every tile this width.
     */
    private int mItemItemWidth;

    public RcsChatbotBannerGridView(Context context) {
        super(context);
    }

    public RcsChatbotBannerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RcsChatbotBannerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // With one column the gap divisor would be zero, and before the first measure there are no
        // row heights, so the default layout is kept in both cases.
        if (mTotalColumn - 1 == 0 || mMaxRowHeight == null) {
            return;
        }

        // Spread the columns evenly over the measured width
        int w = getMeasuredWidth();
        // Gap between columns that puts the last column flush with the right edge. For example, a
        // width of 1000, a tile width of 160 and 5 columns give (1000 - 800) / 4 = 50, so tiles
        // start at 0, 210, 420, 630 and 840.
        int deltaX = (w - mItemItemWidth * mTotalColumn) / (mTotalColumn - 1);
        int deltaY = getVerticalSpacing();

        int y = 0;
        int x = 0;
        for (int i = 0; i < mItemCount; i++) {
            int row = i / mTotalColumn;
            int column = i % mTotalColumn;
            if (column == 0) {
                x = 0;
            }
            if (column == 0 && row > 0) {
                // Each new row starts below the previous row's tallest tile plus the vertical
                // spacing.
                y += mMaxRowHeight[row - 1] + deltaY;
            }
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            child.layout(x, y, x + mItemItemWidth, y + mMaxRowHeight[row]);
            x += (mItemItemWidth + deltaX);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        RcsChatbotBannerAdapter adapter = null;
        if (getAdapter() instanceof RcsChatbotBannerAdapter) {
            adapter = (RcsChatbotBannerAdapter) getAdapter();
        }
        if (adapter == null) {
            return;
        }

        mItemCount = adapter.getCount();
        mTotalColumn = getNumColumns();
        if (mTotalColumn == 0) {
            return;
        }
        // Rounds up so a partial last row still counts; for example, 11 items in 5 columns give 3
        // rows.
        mTotalRow = getCount() / mTotalColumn;
        if (getCount() % mTotalColumn != 0) {
            mTotalRow++;
        }

        mMaxRowHeight = new int[mTotalRow];

        for (int i = 0; i < mItemCount; i++) {
            int j = i / mTotalColumn;
            // Stops if the adapter holds more items than the rows sized from the grid's own count.
            if (j >= mMaxRowHeight.length) {
                break;
            }
            View vi = adapter.getView(i, null, this);
            // Measures with unspecified specs so each tile takes its natural size.
            vi.measure(0, 0);
            int height = vi.getMeasuredHeight();
            mItemItemWidth = vi.getMeasuredWidth();
            if (mMaxRowHeight[j] < height) {
                mMaxRowHeight[j] = height;
            }
        }

        // The height is the sum of the row heights plus one vertical spacing between each pair of
        // rows.
        int h = 0;
        for (int i = 0; i < mMaxRowHeight.length; i++) {
            h += mMaxRowHeight[i];
            if (i > 0) {
                h = h + getVerticalSpacing();
            }
        }
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), h);
    }
}
