// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView: the
// phone variant of the kit's HwRecyclerView.
package com.hihonor.uikit.phone.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwRecyclerView extends com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView {
    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
