/*
 * A relative layout with safe insets whose height is reset to the split action bar height on every
 * configuration change, so it tracks rotation or split-layout changes.
 */
package com.hihonor.mms.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.hihonor.mms.ui.SafeInsetsRelativeLayout;
import com.hihonor.mms.util.HwMessageUtils;

public class SearchAnimationButtonWrapper extends SafeInsetsRelativeLayout {
    public SearchAnimationButtonWrapper(Context context) {
        super(context);
    }

    public SearchAnimationButtonWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchAnimationButtonWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = HwMessageUtils.getSplitActionBarHeight(getContext());
        setLayoutParams(params);
    }
}
