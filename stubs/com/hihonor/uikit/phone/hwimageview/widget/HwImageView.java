// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwimageview.widget.HwImageView: the phone variant of the kit's HwImageView.
package com.hihonor.uikit.phone.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwImageView extends com.hihonor.uikit.hwimageview.widget.HwImageView {
    public HwImageView(Context context) {
        super(context);
    }

    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
