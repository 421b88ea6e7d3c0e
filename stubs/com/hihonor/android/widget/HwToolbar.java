// Stand-in for the vendor UI kit's com.hihonor.android.widget.HwToolbar: a Toolbar.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

public class HwToolbar extends Toolbar {
    public HwToolbar(Context context) {
        super(context);
    }

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean dynamicSplit;

    /** Whether the menu may move to a split bar at the bottom (set through ActionBarEx). */
    void setDynamicSplit(boolean dynamicSplit) {
        this.dynamicSplit = dynamicSplit;
    }

    public boolean isDynamicSplit() {
        return dynamicSplit;
    }
}
