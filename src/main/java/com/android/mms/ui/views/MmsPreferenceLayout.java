/*
 * A preference row that splits the available width between a title frame and a detail frame, after
 * space is set aside for a widget frame. addView keeps a reference to each of the three frames,
 * found by id, as it is added, and onMeasure expects all three to be present. onMeasure measures
 * their natural widths, works out the remaining space, and writes proportional weights into the
 * title and detail layout params. It then hands off to LinearLayout's measurement, which applies
 * those weights.
 */
package com.android.mms.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hihonor.mms.R;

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

    public MmsPreferenceLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        if (view == null) {
            return;
        }
        super.addView(view, index, layoutParams);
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec of 0 means UNSPECIFIED with size 0, so these widths are the frames' natural
        // content widths with no limit applied.
        this.titleFrame.measure(0, heightMeasureSpec);
        this.detailFrame.measure(0, heightMeasureSpec);
        int titleWidth = this.titleFrame.getMeasuredWidth();
        int detailWidth = this.detailFrame.getMeasuredWidth();
        measureChildWithMargins(this.widgetFrame, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int widgetWidth = this.widgetFrame.getMeasuredWidth();
        // Example: width 900, padding 30 and 30, widget 120 gives size 720 and twoThirds 480.
        int size = ((MeasureSpec.getSize(widthMeasureSpec) - getPaddingStart()) - getPaddingEnd()) - widgetWidth;
        // Integer division truncates; a size of 700 gives 466.
        int twoThirds = ((size * 2) / 3) + 0;
        ViewGroup.LayoutParams titleParams = this.titleFrame.getLayoutParams();
        if (!(titleParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams titleLinearParams = (LinearLayout.LayoutParams) titleParams;
        ViewGroup.LayoutParams detailParams = this.detailFrame.getLayoutParams();
        if (!(detailParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams detailLinearParams = (LinearLayout.LayoutParams) detailParams;
        // When both frames are visible but too wide, the weights share out size. With size 720 and
        // twoThirds 480: a 600-wide title is capped at 480/240; a 300-wide title keeps 300 against
        // 420; a 100-wide title still gets 240 against 480.
        if (this.titleFrame.getVisibility() == View.VISIBLE && this.detailFrame.getVisibility() == View.VISIBLE && titleWidth + detailWidth > size) {
            if (titleWidth > twoThirds) {
                titleLinearParams.weight = twoThirds;
                detailLinearParams.weight = size - twoThirds;
            } else if (titleWidth > size - twoThirds) {
                titleLinearParams.weight = titleWidth;
                detailLinearParams.weight = size - titleWidth;
            } else {
                titleLinearParams.weight = size - twoThirds;
                detailLinearParams.weight = twoThirds;
            }
        } else if (this.titleFrame.getVisibility() == View.VISIBLE && this.detailFrame.getVisibility() == View.VISIBLE && titleWidth + detailWidth <= size) {
            titleLinearParams.weight = size - detailWidth;
            detailLinearParams.weight = detailWidth;
        }
        // The params are written back before super.onMeasure so the new weights apply in this same
        // pass.
        this.titleFrame.setLayoutParams(titleLinearParams);
        this.detailFrame.setLayoutParams(detailLinearParams);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
