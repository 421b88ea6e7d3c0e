// Stand-in for the vendor platform SDK's com.hihonor.android.widget.TabWidget: the Android TabWidget.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TabWidget extends android.widget.TabWidget {
    public TabWidget(Context context) {
        super(context);
    }

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
