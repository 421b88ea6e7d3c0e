package com.android.mms.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hihonor.mms.R;

/**
 * Row that shares width between a title frame and a detail frame, after a widget frame has taken
 * its space.
 */
public class MmsPreferenceLayout extends LinearLayout {
    private View titleFrame;
    private View detailFrame;
    private View widgetFrame;

    public MmsPreferenceLayout(Context context) {
        this(context, null);
    }

    public MmsPreferenceLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MmsPreferenceLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public void addView(View view, int i, ViewGroup.LayoutParams layoutParams) {
        // Keeps references to the three known frames as they are added. Null views are ignored.
        // onMeasure needs all three frames to be present.
        if (view == null) {
            return;
        }
        super.addView(view, i, layoutParams);
        int id = view.getId();
        if (id != android.R.id.widget_frame) {
            if (id != R.id.detail_frame) {
                if (id == R.id.title_frame) {
                    this.titleFrame = findViewById(R.id.title_frame);
                    return;
                }
                return;
            }
            this.detailFrame = findViewById(R.id.detail_frame);
            return;
        }
        this.widgetFrame = findViewById(android.R.id.widget_frame);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // A zero width spec is UNSPECIFIED, so these give each frame's natural width.
        this.titleFrame.measure(0, i2);
        this.detailFrame.measure(0, i2);
        int measuredWidth = this.titleFrame.getMeasuredWidth();
        int measuredWidth2 = this.detailFrame.getMeasuredWidth();
        measureChildWithMargins(this.widgetFrame, i, 0, i2, 0);
        int measuredWidth3 = this.widgetFrame.getMeasuredWidth();
        // Example: width 900, padding 30 and 30, widget 120 gives size 720 and i3 480.
        int size = ((MeasureSpec.getSize(i) - getPaddingStart()) - getPaddingEnd()) - measuredWidth3;
        int i3 = ((size * 2) / 3) + 0;
        ViewGroup.LayoutParams layoutParams = this.titleFrame.getLayoutParams();
        if (!(layoutParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layoutParams;
        ViewGroup.LayoutParams layoutParams3 = this.detailFrame.getLayoutParams();
        if (!(layoutParams3 instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) layoutParams3;
        // Weights are relative pixel amounts. With size 720, a title wider than 480 splits the row
        // 480:240.
        if (this.titleFrame.getVisibility() == 0 && this.detailFrame.getVisibility() == 0 && measuredWidth + measuredWidth2 > size) {
            if (measuredWidth > i3) {
                layoutParams2.weight = i3;
                layoutParams4.weight = size - i3;
            } else if (measuredWidth > size - i3) {
                layoutParams2.weight = measuredWidth;
                layoutParams4.weight = size - measuredWidth;
            } else {
                // A title of 240 or less gets 240 and the detail frame gets 480.
                layoutParams2.weight = size - i3;
                layoutParams4.weight = i3;
            }
        } else if (this.titleFrame.getVisibility() == 0 && this.detailFrame.getVisibility() == 0 && measuredWidth + measuredWidth2 <= size) {
            // When both frames fit, the detail frame keeps its width and the title frame takes the
            // rest.
            layoutParams2.weight = size - measuredWidth2;
            layoutParams4.weight = measuredWidth2;
        }
        this.titleFrame.setLayoutParams(layoutParams2);
        this.detailFrame.setLayoutParams(layoutParams4);
        super.onMeasure(i, i2);
    }
}
