// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager: the phone
// variant of the kit's HwViewPager.
package com.hihonor.uikit.phone.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwViewPager extends com.hihonor.uikit.hwviewpager.widget.HwViewPager {
    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
