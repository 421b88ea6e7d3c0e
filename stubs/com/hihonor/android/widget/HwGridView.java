// Stand-in for the vendor UI kit's com.hihonor.android.widget.HwGridView: a GridView.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HwGridView extends GridView {
    public HwGridView(Context context) {
        super(context);
    }

    public HwGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
