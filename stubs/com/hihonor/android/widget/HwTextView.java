// Stand-in for the vendor UI kit's com.hihonor.android.widget.HwTextView: a TextView (the framework's copy of the kit widget).
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HwTextView extends TextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
