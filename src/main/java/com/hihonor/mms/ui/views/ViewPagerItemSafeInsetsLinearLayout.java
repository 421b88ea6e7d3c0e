/*
 * A safe-insets linear layout that, when placed directly in an HwViewPager, reports the pager's
 * window location as its own.
 */
package com.hihonor.mms.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.hihonor.mms.ui.SafeInsetsLinearLayout;
import com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager;

public class ViewPagerItemSafeInsetsLinearLayout extends SafeInsetsLinearLayout {
    public ViewPagerItemSafeInsetsLinearLayout(Context context) {
        super(context);
    }

    public ViewPagerItemSafeInsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerItemSafeInsetsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void getLocationInWindow(int[] outLocation) {
        ViewParent parent = getParent();
        if (parent instanceof HwViewPager) {
            ((HwViewPager) parent).getLocationInWindow(outLocation);
        } else {
            super.getLocationInWindow(outLocation);
        }
    }
}
