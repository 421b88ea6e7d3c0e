// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView: the
// phone variant of the kit's HwScrollbarView.
package com.hihonor.uikit.phone.hwscrollbarview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwScrollbarView extends com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarView {
    public HwScrollbarView(Context context) {
        super(context);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwScrollbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
