// Stand-in for the vendor platform SDK's com.hihonor.android.widget.TabHost: the Android TabHost.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TabHost extends android.widget.TabHost {
    public TabHost(Context context) {
        super(context);
    }

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
