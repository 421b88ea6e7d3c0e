/*
 * A conversation list for SIM messages that leaves item id -1 out of selection and measures an
 * AT_MOST height as EXACTLY, so the list takes the full height its parent offers. getOperation
 * returns 0.
 */
package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.mms.ui.ConversationRecycleView;

public class SimMessageRecyclerView extends ConversationRecycleView {

    public SimMessageRecyclerView(Context context) {
        super(context);
    }

    public SimMessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isExcludedFromSelection(long itemId) {
        // Only the item id -1 is left out of the selection.
        return (itemId == -1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An AT_MOST height is measured as EXACTLY
        final int newHeightMode = heightMode == MeasureSpec.AT_MOST ? MeasureSpec.EXACTLY : heightMode;

        // OR-ing size and mode rebuilds the spec because they occupy separate bits. Example:
        // AT_MOST 800 becomes EXACTLY 800; EXACTLY and UNSPECIFIED pass through.
        super.onMeasure(widthMeasureSpec, heightSize | newHeightMode);
    }

    public int getOperation() {
        return 0;
    }

}
