/*
 * While safe insets are enabled, drops every padding change made through setPadding or
 * setPaddingRelative, so the layout keeps its current padding. When they are disabled, both calls
 * pass straight to the normal layout.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NonSafeInsetsLinearLayout extends LinearLayout {
    public NonSafeInsetsLinearLayout(Context context) {
        super(context);
    }

    public NonSafeInsetsLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NonSafeInsetsLinearLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public void setPadding(int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        if (!SafeInsetsUtils.isSafeInsetsEnabled())
            super.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    public void setPaddingRelative(int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        if (!SafeInsetsUtils.isSafeInsetsEnabled())
            super.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }
}
