// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwcardview.widget.HwCardView: a card, a FrameLayout.
package com.hihonor.uikit.phone.hwcardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HwCardView extends FrameLayout {
    public HwCardView(Context context) {
        super(context);
    }

    public HwCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
