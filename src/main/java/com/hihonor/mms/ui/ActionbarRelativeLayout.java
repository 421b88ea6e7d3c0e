/*
 * A RelativeLayout that resets its own height to the split action bar height after each
 * configuration change, such as a rotation; its constructors only pass their arguments on to
 * RelativeLayout.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hihonor.mms.util.HwMessageUtils;

public class ActionbarRelativeLayout extends RelativeLayout {

    public ActionbarRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This assumes the view already has layout params from its parent; the params are set
        // again so that the new height triggers a fresh layout.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = HwMessageUtils.getSplitActionBarHeight(getContext());
        this.setLayoutParams(params);
    }

    public ActionbarRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionbarRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
