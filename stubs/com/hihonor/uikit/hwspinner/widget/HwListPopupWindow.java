// Stand-in for the vendor UI kit's com.hihonor.uikit.hwspinner.widget.HwListPopupWindow: the Android
// ListPopupWindow.
package com.hihonor.uikit.hwspinner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;

public class HwListPopupWindow extends ListPopupWindow {
    public HwListPopupWindow(Context context) {
        super(context);
    }

    public HwListPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
