// Stand-in for the vendor UI kit's com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout: a LinearLayout that keeps its content to the columns of the screen.
package com.hihonor.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HwColumnLinearLayout extends LinearLayout {
    public HwColumnLinearLayout(Context context) {
        super(context);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
