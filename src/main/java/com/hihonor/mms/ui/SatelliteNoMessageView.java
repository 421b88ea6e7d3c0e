/*
 * Empty-state hint that differs from its parent only in how the icon is shown: the drawable
 * becomes the image view's content rather than its background. It is therefore drawn with the
 * image view's scaling instead of being stretched to the view's bounds.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class SatelliteNoMessageView extends NoMessageView {
    public SatelliteNoMessageView(Context context) {
        super(context);
    }

    public SatelliteNoMessageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SatelliteNoMessageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    protected void setIcon(int id) {
        // Skips the work when the layout provides no icon view.
        if (this.iconView == null)
            return;
        Resources resources = getResources();
        Context context = getContext();
        Drawable drawable = resources.getDrawable(id, context.getTheme());
        this.iconView.setImageDrawable(drawable);
    }
}
