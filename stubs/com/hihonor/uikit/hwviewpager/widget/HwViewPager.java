// Stand-in for the vendor UI kit's com.hihonor.uikit.hwviewpager.widget.HwViewPager: the androidx
// ViewPager.
package com.hihonor.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class HwViewPager extends ViewPager {
    private boolean autoRtlLayoutEnabled = true;

    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the pages follow a right-to-left layout (the androidx pager itself keeps left-to-right order). */
    public void setAutoRtlLayoutEnabled(boolean enabled) {
        autoRtlLayoutEnabled = enabled;
    }

    public boolean isAutoRtlLayoutEnabled() {
        return autoRtlLayoutEnabled;
    }
}
