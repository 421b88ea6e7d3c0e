/*
 * Frame layout that hands window insets and single-side padding requests to an InsetsApplier built
 * from the same context and attributes. When safe insets are enabled, each insets pass goes to the
 * applier before the normal frame handling. Every visibility change is sent to SafeInsetsUtils
 * together with the applier. The four padding setters forward only to the applier and never set
 * padding on the view themselves.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class SafeInsetsFrameLayout extends FrameLayout {
    /**
     * Assigned in every constructor right after super returns, so it is non-null once construction
     * ends.
     */
    private InsetsApplier insetsHelper;

    public SafeInsetsFrameLayout(Context context) {
        super(context);
        this.insetsHelper = new InsetsApplier(context, null, this);
    }

    public SafeInsetsFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.insetsHelper = new InsetsApplier(context, attributeSet, this);
    }

    public SafeInsetsFrameLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.insetsHelper = new InsetsApplier(context, attributeSet, this);
    }

    public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        if (SafeInsetsUtils.isSafeInsetsEnabled())
            this.insetsHelper.applyWindowInsets(this, windowInsets);
        // The insets reach the superclass unchanged in both branches, so the base frame handling
        // always runs.
        return super.onApplyWindowInsets(windowInsets);
    }

    protected void onVisibilityChanged(@NonNull View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        SafeInsetsUtils.applyInsets(this, this.insetsHelper, visibility);
    }

    public void setPaddingBottom(int paddingBottom) {
        this.insetsHelper.setPaddingBottom(paddingBottom);
    }

    public void setPaddingEnd(int paddingEnd) {
        this.insetsHelper.setPaddingEnd(paddingEnd);
    }

    public void setPaddingStart(int paddingStart) {
        this.insetsHelper.setPaddingStart(paddingStart);
    }

    public void setPaddingTop(int paddingTop) {
        this.insetsHelper.setPaddingTop(paddingTop);
    }
}
