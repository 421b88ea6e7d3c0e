// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox: a CheckBox.
package com.hihonor.uikit.phone.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class HwCheckBox extends CheckBox {
    public HwCheckBox(Context context) {
        super(context);
    }

    public HwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Checks or unchecks the box, with the kit's animation or at once. */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
