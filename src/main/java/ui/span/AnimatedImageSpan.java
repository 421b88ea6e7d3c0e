package ui.span;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;

public class AnimatedImageSpan extends DynamicDrawableSpan {
    AnimatedDrawable drawable;

    public AnimatedImageSpan(int i, int j, Spannable spannable) {
        // 0 is DynamicDrawableSpan.ALIGN_BOTTOM.
        super(0);
        drawable = new AnimatedDrawable(i, j, spannable);
    }

    public void setFrame(int i) {
        drawable.setFrame(i);
    }

    @Override
    public Drawable getDrawable() {
        // Always the same instance, so setFrame changes what this span draws.
        return drawable;
    }
}
