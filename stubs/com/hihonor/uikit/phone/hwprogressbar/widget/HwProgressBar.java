// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar: a ProgressBar.
package com.hihonor.uikit.phone.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HwProgressBar extends ProgressBar {
    public HwProgressBar(Context context) {
        super(context);
    }

    public HwProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
