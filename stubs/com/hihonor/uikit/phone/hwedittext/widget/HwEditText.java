// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwedittext.widget.HwEditText: an EditText.
package com.hihonor.uikit.phone.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HwEditText extends EditText {
    public HwEditText(Context context) {
        super(context);
    }

    public HwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
