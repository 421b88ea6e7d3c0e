/*
 * FrameLayout that accepts click, click-listener and image-drawable calls but ignores every one of
 * them, so callers can treat it like an image view while it shows only its own children and these
 * setters never make it clickable.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * MagicAvatarImage
 *
 */
public class MagicAvatarImage extends FrameLayout {
    public MagicAvatarImage(Context context) {
        super(context);
    }

    public MagicAvatarImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicAvatarImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setClickable(boolean clickable) {
        // do nothing
    }

    public void setImageDrawable(Drawable mDrawable) {
        // do nothing
    }

    public void setImageDrawable(int resId) {
        // do nothing
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // do nothing
    }
}
