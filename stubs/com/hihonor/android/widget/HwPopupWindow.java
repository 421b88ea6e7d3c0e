// Stand-in for the vendor platform SDK's com.hihonor.android.widget.HwPopupWindow: a PopupWindow.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class HwPopupWindow extends PopupWindow {
    public HwPopupWindow() {
        super();
    }

    public HwPopupWindow(Context context) {
        super(context);
    }

    public HwPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HwPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public HwPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
