// Stand-in for the vendor UI kit's com.hihonor.uikit.hwimageview.widget.HwImageView: an ImageView.
package com.hihonor.uikit.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HwImageView extends ImageView {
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
