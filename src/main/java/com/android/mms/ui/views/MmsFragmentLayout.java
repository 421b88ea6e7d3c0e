package com.android.mms.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A page of two panes for fragments: side by side on a wide window (two columns), else one at a
 * time, the selected one (0 the left pane, 1 the right one).
 */
public class MmsFragmentLayout extends LinearLayout {
    private static final int TWO_COLUMN_MIN_WIDTH_DP = 600;

    private final FrameLayout leftLayout;

    private final FrameLayout rightLayout;

    private int selectedContainer;

    public MmsFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        leftLayout = new FrameLayout(context);
        leftLayout.setId(View.generateViewId());
        rightLayout = new FrameLayout(context);
        rightLayout.setId(View.generateViewId());
        addView(leftLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(rightLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        refreshLayout();
    }

    /** Two columns on a window at least 600dp wide, else one. */
    public int getColumnNumber() {
        return getResources().getConfiguration().screenWidthDp >= TWO_COLUMN_MIN_WIDTH_DP ? 2 : 1;
    }

    public int getLeftContentID() {
        return leftLayout.getId();
    }

    public int getRightContentID() {
        return rightLayout.getId();
    }

    public View getRightLayout() {
        return rightLayout;
    }

    public int getSelectedContainer() {
        return selectedContainer;
    }

    public void setSelectedContainer(int containerIndex) {
        selectedContainer = containerIndex;
    }

    /** Both panes show in two columns; in one column only the selected pane does. */
    public void refreshLayout() {
        boolean twoColumns = getColumnNumber() == 2;
        leftLayout.setVisibility(twoColumns || selectedContainer == 0 ? VISIBLE : GONE);
        rightLayout.setVisibility(twoColumns || selectedContainer == 1 ? VISIBLE : GONE);
    }
}
