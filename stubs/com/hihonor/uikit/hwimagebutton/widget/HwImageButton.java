// Stand-in for the vendor UI kit's com.hihonor.uikit.hwimagebutton.widget.HwImageButton: an ImageButton.
package com.hihonor.uikit.hwimagebutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HwImageButton extends ImageButton {
    public HwImageButton(Context context) {
        super(context);
    }

    public HwImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
