// Stand-in for the vendor UI kit's com.hihonor.uikit.hniconvectordrawable.widget.HnIconVectorDrawable:
// an icon made of layers, each of which can take its own colour.
package com.hihonor.uikit.hniconvectordrawable.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class HnIconVectorDrawable extends LayerDrawable {
    public HnIconVectorDrawable(Drawable[] layers) {
        super(layers);
    }

    public void setLayerColor(int color, int index) {
        if (index >= 0 && index < getNumberOfLayers()) {
            getDrawable(index).mutate().setTint(color);
            invalidateSelf();
        }
    }
}
