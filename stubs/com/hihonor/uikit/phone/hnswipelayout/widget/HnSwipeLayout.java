// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hnswipelayout.widget.HnSwipeLayout: the
// phone variant of the kit's HnSwipeLayout.
package com.hihonor.uikit.phone.hnswipelayout.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HnSwipeLayout extends com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout {
    public HnSwipeLayout(Context context) {
        super(context);
    }

    public HnSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
