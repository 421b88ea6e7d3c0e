// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwtextview.widget.HwTextView: the phone variant of the kit's HwTextView.
package com.hihonor.uikit.phone.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwTextView extends com.hihonor.uikit.hwtextview.widget.HwTextView {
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
