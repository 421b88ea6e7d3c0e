/*
 * A blank footer view for an HwRecyclerView that, by default, hides the selection or press
 * highlight the list would draw over it; setNeedToShowPressEffect(true) lets the highlight show.
 */
package com.hihonor.mms.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

public class BlankFooterView extends View implements HwRecyclerView.SelectionBoundsAdjuster {
    /**
     * False by default, so the footer shows no press effect until enabled.
     */
    private boolean needToShowPressEffect = false;

    public BlankFooterView(Context context) {
        super(context);
    }

    public BlankFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlankFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void adjustListItemSelectionBounds(Rect bounds) {
        if (!needToShowPressEffect) {
            bounds.setEmpty();
        }
    }

    /**
     * setNeedToShowPressEffect
     *
     * @param needToShowPressEffect boolean
     */
    public void setNeedToShowPressEffect(boolean needToShowPressEffect) {
        this.needToShowPressEffect = needToShowPressEffect;
    }
}
