// Stand-in for the vendor UI kit's com.hihonor.uikit.hwoverscrolllayout.widget.HwOverScrollLayout: a FrameLayout around a scrolling child.
package com.hihonor.uikit.hwoverscrolllayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HwOverScrollLayout extends FrameLayout {
    public HwOverScrollLayout(Context context) {
        super(context);
    }

    public HwOverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwOverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
