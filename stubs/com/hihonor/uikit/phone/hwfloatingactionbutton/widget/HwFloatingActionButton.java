// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton: a floating action button, an ImageButton.
package com.hihonor.uikit.phone.hwfloatingactionbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HwFloatingActionButton extends ImageButton {
    public HwFloatingActionButton(Context context) {
        super(context);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
