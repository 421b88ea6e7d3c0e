/*
 * Subclass of the shared split action bar view that adds no behavior of its own: each of its three
 * constructors passes its context, attribute set and default style unchanged to the matching
 * superclass constructor.
 */
package com.android.mms.ui.twopane;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.mms.ui.SplitActionBarView;

public class LeftPaneSplitActionBarView extends SplitActionBarView {

    public LeftPaneSplitActionBarView(Context context) {
        super(context);
    }

    public LeftPaneSplitActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftPaneSplitActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
