// Stand-in for the vendor UI kit's com.hihonor.uikit.hwoverscrolllayout.widget.HwOverScrollLayout: a FrameLayout around a scrolling child.
package com.hihonor.uikit.hwoverscrolllayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class HwOverScrollLayout extends FrameLayout {
    private boolean disallowIntercept;

    public HwOverScrollLayout(Context context) {
        super(context);
    }

    public HwOverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwOverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** While set, the layout leaves the touches to its scrolling child and doesn't pull itself. */
    public void setDisallowInterceptTouchEvent(boolean disallow) {
        disallowIntercept = disallow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !disallowIntercept && super.onInterceptTouchEvent(ev);
    }
}
