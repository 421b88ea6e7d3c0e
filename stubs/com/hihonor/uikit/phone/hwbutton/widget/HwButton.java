// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwbutton.widget.HwButton: a Button.
package com.hihonor.uikit.phone.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HwButton extends Button {
    public HwButton(Context context) {
        super(context);
    }

    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
