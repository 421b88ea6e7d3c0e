/*
 * Wraps a gray mask image child that is looked up once inflation finishes, and lets callers query
 * or change its visibility and background. Each method checks that reference first, so calls made
 * before onFinishInflate, or on a layout without that child, do nothing or report false.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.mms.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

/**
 * Search mask layout.
 */
public class SearchMaskView extends LinearLayout {
    private HwImageView searchMask;

    public SearchMaskView(Context context) {
        super(context);
    }

    public SearchMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Whether the mask is gone.
     */
    public boolean isMaskGone() {
        // Both queries return false when the mask is INVISIBLE or missing, so a false result from
        // one does not imply the other is true.
        return searchMask != null && searchMask.getVisibility() == View.GONE;
    }

    /**
     * Whether the mask is visible.
     */
    public boolean isMaskVisible() {
        return searchMask != null && searchMask.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the dark background color on the mask.
     */
    public void applyDarkBackground() {
        if (searchMask != null && searchMask.getContext() != null) {
            searchMask.setBackgroundColor(searchMask.getContext()
                    .getColor(R.color.magic_color_bg_dark));
        }
    }

    /**
     * Returns null until onFinishInflate has run, or when the layout has no such child.
     */
    public HwImageView getSearchMask() {
        return searchMask;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup happens only here, so the mask reference stays null if the inflated layout
        // lacks this id.
        searchMask = findViewById(R.id.image_mask_gray);
    }

    /**
     * set mask Visible
     *
     * @param searchMaskVisible VISIBLE or GONE, etc.
     */
    public void setSearchMaskVisible(int searchMaskVisible) {
        if (searchMask == null) {
            return;
        }
        searchMask.setVisibility(searchMaskVisible);
    }
}
